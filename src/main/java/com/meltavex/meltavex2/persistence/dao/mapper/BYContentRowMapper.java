package com.meltavex.meltavex2.persistence.dao.mapper;

import android.content.ContentValues;
import android.database.Cursor;

import com.meltavex.meltavex2.model.BYContentObject;

/**
 * Base for mappers of synchronised rows: reads and writes the last_modified, changed and deleted
 * columns that these tables share.
 */
public abstract class BYContentRowMapper {

    public static final String COLUMN_LAST_MODIFIED = "last_modified";
    public static final String COLUMN_CHANGED = "changed";
    public static final String COLUMN_DELETED = "deleted";

    protected void mapObjectValues(Cursor resultSet, BYContentObject entity) {
        // A select that leaves one of the columns out keeps the entity's value for it.
        int index = resultSet.getColumnIndex(COLUMN_LAST_MODIFIED);
        if (index >= 0) {
            entity.setLastModified(resultSet.getLong(index));
        }
        index = resultSet.getColumnIndex(COLUMN_CHANGED);
        if (index >= 0) {
            entity.setChanged(resultSet.getInt(index) != 0);
        }
        index = resultSet.getColumnIndex(COLUMN_DELETED);
        if (index >= 0) {
            entity.setDeleted(resultSet.getInt(index) != 0);
        }
    }

    protected void putObjectValues(ContentValues contentValues, BYContentObject entity) {
        contentValues.put(COLUMN_LAST_MODIFIED, entity.getLastModified());
        contentValues.put(COLUMN_CHANGED, entity.isChanged() ? 1 : 0);
        contentValues.put(COLUMN_DELETED, entity.isDeleted() ? 1 : 0);
    }
}
