package com.meltavex.meltavex2.persistence.dao.mapper;

/**
 * A mapper that works in both directions: cursor row to object and object to column values.
 */
public interface BYRowMapper<T> extends BYMapperCursorToObject<T>, BYMapperObjectToContentValue<T> {
}
