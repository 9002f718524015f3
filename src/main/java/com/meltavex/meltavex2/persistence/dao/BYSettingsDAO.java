package com.meltavex.meltavex2.persistence.dao;

import android.database.Cursor;

import com.meltavex.meltavex2.persistence.dao.mapper.BYMapperCursorToObject;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.OutputStream;

/**
 * Access to the settings in by_option: one text value per key, read and written as integers.
 * The keys and their defaults are those of BYAbstractDatabaseAdapter.SQL_DEFAULT_OPTIONS.
 */
public class BYSettingsDAO extends BYDAOAbstract {

    private static final String SQL_SELECT_VALUE = "SELECT value FROM by_option WHERE key = ?";
    private static final String SQL_SAVE_VALUE = "INSERT OR REPLACE INTO by_option (key, value, last_modified, changed) VALUES (?, ?, ?, 1)";
    private static final String SQL_ADD_KEY = "INSERT OR IGNORE INTO by_option (key) VALUES (?)";
    private static final String SQL_SAVE_SYNCED_VALUE = "UPDATE by_option SET value = ?, last_modified = ?, changed = 0"
            + " WHERE key = ? AND (changed = 0 OR last_modified < ?)";

    public BYSettingsDAO(SQLiteDatabase database) {
        super(database);
    }

    /**
     * Returns the value stored under the key, or null when the key is missing or its value is not
     * an integer (the font keys are stored empty, db_version as "1.0").
     */
    public Integer loadIntegerValue(String key) {
        String value = loadEntity(SQL_SELECT_VALUE, new String[]{key}, new BYMapperCursorToObject<String>() {
            @Override
            public String createNewEntityFrom(Cursor cursor) {
                return cursor.getString(0);
            }
        });
        if (value == null) {
            return null;
        }
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Stores the value under the key, replacing an older one, and marks the option changed.
     */
    public void saveValue(Integer value, String key) {
        database.execSQL(SQL_SAVE_VALUE, new Object[]{key, value == null ? null : value.toString(), System.currentTimeMillis()});
    }

    /**
     * Stores a value the server sent, unless the option was changed here after the server's time.
     */
    public void saveSyncedValue(String key, String value, long lastModified) {
        database.execSQL(SQL_ADD_KEY, new Object[]{key});
        database.execSQL(SQL_SAVE_SYNCED_VALUE, new Object[]{value, lastModified, key, lastModified});
    }

    /**
     * Writes the options changed here as {"items":[{"key":…,"value":…,"lastModified":…}]}.
     */
    public void sendChangedSettingsForSync(OutputStream outputStream) throws Exception {
        writeFieldsForSyncToOutputStream(outputStream, "SELECT key, value, last_modified FROM by_option WHERE changed = 1",
                new String[]{"items", "key", "value", "lastModified"});
    }

    public void removeChangedFlags() {
        removeChangedFlags("by_option");
    }
}
