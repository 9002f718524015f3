package com.meltavex.meltavex2.persistence.dao.mapper;

import android.content.ContentValues;

/**
 * Turns an object into the column values used for an insert or update.
 */
public interface BYMapperObjectToContentValue<T> {

    ContentValues createNewContentValuesFrom(T entity);
}
