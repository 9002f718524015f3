package com.meltavex.meltavex2.persistence.dao.mapper;

import android.database.Cursor;

import com.meltavex.meltavex2.model.BYPredictionLesson;

import net.sqlcipher.database.SQLiteStatement;

/**
 * Maps the per-lesson prediction counts and binds them to the DAO's INSERT OR REPLACE.
 */
public class BYPredictionLessonRowMapper implements BYMapperCursorToObject<BYPredictionLesson> {

    public static final String COLUMN_FK_LESSON_ID = "fk_lessonID";
    public static final String COLUMN_LESSON_CLOUD_ID = "lesson_cloudID";
    public static final String COLUMN_COUNT = "count";
    public static final String COLUMN_RIGHT = "right";
    public static final String COLUMN_LAST_MODIFIED = "last_modified";

    @Override
    public BYPredictionLesson createNewEntityFrom(Cursor resultSet) {
        BYPredictionLesson lesson = new BYPredictionLesson();
        lesson.setLessonId(resultSet.getLong(resultSet.getColumnIndex(COLUMN_FK_LESSON_ID)));
        int index = resultSet.getColumnIndex(COLUMN_LESSON_CLOUD_ID);
        lesson.setLessonCloudId(resultSet.isNull(index) ? null : resultSet.getLong(index));
        lesson.setCount(resultSet.getInt(resultSet.getColumnIndex(COLUMN_COUNT)));
        lesson.setRight(resultSet.getInt(resultSet.getColumnIndex(COLUMN_RIGHT)));
        lesson.setLastModified(resultSet.getLong(resultSet.getColumnIndex(COLUMN_LAST_MODIFIED)));
        return lesson;
    }

    /**
     * Binds all five columns in table order.
     */
    public void bindDataToStatement(BYPredictionLesson entity, SQLiteStatement statement) {
        statement.bindLong(1, entity.getLessonId());
        if (entity.getLessonCloudId() != null) {
            statement.bindLong(2, entity.getLessonCloudId());
        } else {
            statement.bindNull(2);
        }
        statement.bindLong(3, entity.getCount());
        statement.bindLong(4, entity.getRight());
        statement.bindLong(5, entity.getLastModified());
    }
}
