package com.meltavex.meltavex2.persistence.dao.mapper;

import android.database.Cursor;

/**
 * Turns the current row of a cursor into an object.
 */
public interface BYMapperCursorToObject<T> {

    T createNewEntityFrom(Cursor resultSet);
}
