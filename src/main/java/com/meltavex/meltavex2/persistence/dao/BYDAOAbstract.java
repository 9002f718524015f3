package com.meltavex.meltavex2.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.JsonWriter;

import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.persistence.dao.mapper.BYMapperCursorToObject;
import com.meltavex.meltavex2.persistence.dao.mapper.BYMapperObjectToContentValue;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Base of all DAOs: holds the open database and the shared helpers that run a query through a
 * row mapper (into a list, one object or a map keyed by uuid), insert or update one entity from
 * its content values, look up a local id by cloud id, clear the changed flags of a table and
 * stream sync listings. None of the helpers throws a checked exception; SQL errors surface as the
 * library's unchecked SQLException.
 */
public abstract class BYDAOAbstract {

    protected SQLiteDatabase database;

    public BYDAOAbstract(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Runs the query and maps every row. The list is empty when no row matches.
     */
    protected <T> List<T> loadEntities(String sql, String[] selectionArgs, BYMapperCursorToObject<T> mapper) {
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        return mapAll(cursor, mapper);
    }

    /**
     * Same as above, with the query built from its parts; limit may be null.
     */
    protected <T> List<T> loadEntities(String table, String[] columns, String selection, String[] selectionArgs,
                                       String groupBy, String having, String orderBy, String limit,
                                       BYMapperCursorToObject<T> mapper) {
        String sql = SQLiteQueryBuilder.buildQueryString(false, table, columns, selection, groupBy, having, orderBy, limit);
        return loadEntities(sql, selectionArgs, mapper);
    }

    /**
     * Maps the first row of the query, or returns null when there is none.
     */
    protected <T> T loadEntity(String sql, String[] selectionArgs, BYMapperCursorToObject<T> mapper) {
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        try {
            if (cursor.moveToFirst()) {
                return mapper.createNewEntityFrom(cursor);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Maps every row of the query into a map keyed by the row's uuid column; a later row with the
     * same uuid replaces an earlier one.
     */
    protected <T> Map<String, T> loadEntitiesToMap(String sql, String[] selectionArgs, BYMapperCursorToObject<T> mapper) {
        Map<String, T> entities = new HashMap<String, T>();
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        try {
            int keyColumn = cursor.getColumnIndex("uuid");
            while (cursor.moveToNext()) {
                entities.put(cursor.getString(keyColumn), mapper.createNewEntityFrom(cursor));
            }
        } finally {
            cursor.close();
        }
        return entities;
    }

    /**
     * Inserts the entity's content values and returns the new row id, or null if the insert
     * failed.
     */
    protected <T> Long saveEntity(String table, T entity, BYMapperObjectToContentValue<T> mapper) {
        long id = database.insert(table, null, mapper.createNewContentValuesFrom(entity));
        if (id < 0) {
            BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e,
                    "Couldn't insert into " + table);
            return null;
        }
        return id;
    }

    /**
     * Writes the entity's content values to the rows the where clause selects and returns their
     * number.
     */
    protected <T> int updateEntity(String table, T entity, BYMapperObjectToContentValue<T> mapper,
                                   String whereClause, String[] whereArgs) {
        return database.update(table, mapper.createNewContentValuesFrom(entity), whereClause, whereArgs);
    }

    /**
     * Returns the local id of the row with the given cloud id, or null if there is none. The
     * column and table names come from the DAOs' own constants.
     */
    protected Long loadEntityIdForCloudId(String idColumn, String table, String cloudIdColumn, long cloudId) {
        Cursor cursor = database.rawQuery("SELECT " + idColumn + " FROM " + table + " WHERE " + cloudIdColumn + " = ?",
                new String[]{String.valueOf(cloudId)});
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Clears the changed flag of every row in the table.
     */
    protected void removeChangedFlags(String table) {
        ContentValues values = new ContentValues();
        values.put("changed", 0);
        database.update(table, values, "changed = 1", null);
    }

    /**
     * Clears the changed flag of the deleted rows in the table only.
     */
    protected void removeChangedFlagsByDeleted(String table) {
        ContentValues values = new ContentValues();
        values.put("changed", 0);
        database.update(table, values, "changed = 1 AND deleted = 1", null);
    }

    protected void executeSql(String sql) {
        database.execSQL(sql);
    }

    /**
     * Streams the rows of the query as JSON: one object whose only key is fieldNames[0] and whose
     * value is an array with one object per row; fieldNames[i] names the row's column i - 1, for
     * example {"category":[{"cloudID":12,"lastModified":1500000000000}]}. Integer columns are
     * written as numbers, NULL as null and anything else as text. The stream is flushed, not
     * closed.
     */
    protected void writeFieldsForSyncToOutputStream(OutputStream outputStream, String sql, String[] fieldNames) throws Exception {
        JsonWriter writer = new JsonWriter(new OutputStreamWriter(outputStream, "UTF-8"));
        Cursor cursor = database.rawQuery(sql, null);
        try {
            writer.beginObject();
            writer.name(fieldNames[0]);
            writer.beginArray();
            while (cursor.moveToNext()) {
                writer.beginObject();
                for (int i = 1; i < fieldNames.length; i++) {
                    writer.name(fieldNames[i]);
                    int column = i - 1;
                    switch (cursor.getType(column)) {
                        case Cursor.FIELD_TYPE_NULL:
                            writer.nullValue();
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            writer.value(cursor.getLong(column));
                            break;
                        default:
                            writer.value(cursor.getString(column));
                    }
                }
                writer.endObject();
            }
            writer.endArray();
            writer.endObject();
            writer.flush();
        } finally {
            cursor.close();
        }
    }

    private <T> List<T> mapAll(Cursor cursor, BYMapperCursorToObject<T> mapper) {
        List<T> entities = new ArrayList<T>();
        try {
            while (cursor.moveToNext()) {
                entities.add(mapper.createNewEntityFrom(cursor));
            }
        } finally {
            cursor.close();
        }
        return entities;
    }
}
