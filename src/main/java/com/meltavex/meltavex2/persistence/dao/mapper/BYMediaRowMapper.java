package com.meltavex.meltavex2.persistence.dao.mapper;

import android.content.ContentValues;
import android.database.Cursor;

import com.meltavex.meltavex2.model.BYMedia;

import net.sqlcipher.database.SQLiteStatement;

/**
 * Maps media rows to the POJO and back. Media of a lesson only have filecard id 0, not NULL,
 * which the self repair relies on (fk_filecard_id <= 0).
 */
public class BYMediaRowMapper extends BYContentRowMapper implements BYRowMapper<BYMedia> {

    public static final String COLUMN_ID = "media_id";
    public static final String COLUMN_CLOUD_ID = "media_cloud_id";
    public static final String COLUMN_FK_FILECARD_ID = "fk_filecard_id";
    public static final String COLUMN_FK_LESSON_ID = "fk_lesson_id";
    public static final String COLUMN_FILENAME = "filename";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_ORIGINAL_NAME = "original_name";
    public static final String COLUMN_LOBBY_ID = "lobby_id";

    @Override
    public BYMedia createNewEntityFrom(Cursor resultSet) {
        BYMedia media = new BYMedia();
        media.setMediaId(resultSet.getLong(resultSet.getColumnIndex(COLUMN_ID)));
        int index = resultSet.getColumnIndex(COLUMN_CLOUD_ID);
        media.setCloudId(resultSet.isNull(index) ? null : resultSet.getLong(index));
        media.setFilecardId(resultSet.getLong(resultSet.getColumnIndex(COLUMN_FK_FILECARD_ID)));
        media.setLessonId(resultSet.getLong(resultSet.getColumnIndex(COLUMN_FK_LESSON_ID)));
        media.setFilename(resultSet.getString(resultSet.getColumnIndex(COLUMN_FILENAME)));
        media.setType(resultSet.getString(resultSet.getColumnIndex(COLUMN_TYPE)));
        media.setOriginalName(resultSet.getString(resultSet.getColumnIndex(COLUMN_ORIGINAL_NAME)));
        index = resultSet.getColumnIndex(COLUMN_LOBBY_ID);
        media.setLobbyId(resultSet.isNull(index) ? null : resultSet.getLong(index));

        mapObjectValues(resultSet, media);

        return media;
    }

    /**
     * The row id is left out; the cloud id only when it is 1 or more, so an update keeps the
     * stored one.
     */
    @Override
    public ContentValues createNewContentValuesFrom(BYMedia entity) {
        ContentValues contentValues = new ContentValues();
        if (entity.getCloudId() != null && entity.getCloudId() >= 1) {
            contentValues.put(COLUMN_CLOUD_ID, entity.getCloudId());
        }
        contentValues.put(COLUMN_FK_FILECARD_ID, entity.getFilecardId());
        contentValues.put(COLUMN_FK_LESSON_ID, entity.getLessonId());
        contentValues.put(COLUMN_FILENAME, entity.getFilename());
        contentValues.put(COLUMN_TYPE, entity.getType());
        contentValues.put(COLUMN_ORIGINAL_NAME, entity.getOriginalName());
        contentValues.put(COLUMN_LOBBY_ID, entity.getLobbyId());

        putObjectValues(contentValues, entity);
        return contentValues;
    }

    /**
     * Binds a new row in table order: 1 id (NULL, so the database assigns it), 2 cloud id,
     * 3 filecard, 4 lesson, 5 filename, 6 type, 7 original name, 8 last modified, 9 changed,
     * 10 deleted, 11 lobby id.
     */
    public void bindDataToStatement(BYMedia entity, SQLiteStatement statement) {
        statement.bindNull(1);
        if (entity.getCloudId() != null) {
            statement.bindLong(2, entity.getCloudId());
        } else {
            statement.bindNull(2);
        }
        statement.bindLong(3, entity.getFilecardId());
        statement.bindLong(4, entity.getLessonId());
        if (entity.getFilename() != null) {
            statement.bindString(5, entity.getFilename());
        } else {
            statement.bindNull(5);
        }
        if (entity.getType() != null) {
            statement.bindString(6, entity.getType());
        } else {
            statement.bindNull(6);
        }
        if (entity.getOriginalName() != null) {
            statement.bindString(7, entity.getOriginalName());
        } else {
            statement.bindNull(7);
        }
        statement.bindLong(8, entity.getLastModified());
        statement.bindLong(9, entity.isChanged() ? 1 : 0);
        statement.bindLong(10, entity.isDeleted() ? 1 : 0);
        if (entity.getLobbyId() != null) {
            statement.bindLong(11, entity.getLobbyId());
        } else {
            statement.bindNull(11);
        }
    }
}
