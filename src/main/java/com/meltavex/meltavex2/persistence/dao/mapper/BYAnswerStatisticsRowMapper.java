package com.meltavex.meltavex2.persistence.dao.mapper;

import android.database.Cursor;

import com.meltavex.meltavex2.model.BYAnswerStatistics;

import net.sqlcipher.database.SQLiteStatement;

/**
 * Maps answer statistics rows (one row per answer given while learning) and binds them to the
 * DAO's positional insert.
 */
public class BYAnswerStatisticsRowMapper implements BYMapperCursorToObject<BYAnswerStatistics> {

    public static final String COLUMN_UUID = "uuid";
    public static final String COLUMN_FK_FILECARD_ID = "fk_filecardID";
    public static final String COLUMN_RIGHT_ANSWER = "right_answer";
    public static final String COLUMN_FK_LEARNING_METHOD_ID = "fk_learning_methodID";
    public static final String COLUMN_CURRENT_BOX = "current_box";
    public static final String COLUMN_HARDWAREID = "hardwareID";
    public static final String COLUMN_START_TIME = "start_time";
    public static final String COLUMN_ANSWER_TIME = "answer_time";
    public static final String COLUMN_FK_LESSON_ID = "fk_lessonID";

    @Override
    public BYAnswerStatistics createNewEntityFrom(Cursor resultSet) {
        BYAnswerStatistics statistics = new BYAnswerStatistics();
        statistics.setUuid(resultSet.getString(resultSet.getColumnIndex(COLUMN_UUID)));
        statistics.setFilecardId(resultSet.getLong(resultSet.getColumnIndex(COLUMN_FK_FILECARD_ID)));
        statistics.setRightAnswer(resultSet.getInt(resultSet.getColumnIndex(COLUMN_RIGHT_ANSWER)) != 0);
        statistics.setLearningMethodId(resultSet.getInt(resultSet.getColumnIndex(COLUMN_FK_LEARNING_METHOD_ID)));
        statistics.setCurrentBox(resultSet.getInt(resultSet.getColumnIndex(COLUMN_CURRENT_BOX)));
        statistics.setHardwareID(resultSet.getString(resultSet.getColumnIndex(COLUMN_HARDWAREID)));
        statistics.setStartTime(resultSet.getLong(resultSet.getColumnIndex(COLUMN_START_TIME)));
        statistics.setAnswerTime(resultSet.getLong(resultSet.getColumnIndex(COLUMN_ANSWER_TIME)));
        statistics.setLessonId(resultSet.getLong(resultSet.getColumnIndex(COLUMN_FK_LESSON_ID)));
        return statistics;
    }

    /**
     * Binds all nine columns in table order: uuid, filecard, right answer, learn method, box,
     * hardware id, start time, answer time, lesson.
     */
    public void bindDataToStatement(BYAnswerStatistics entity, SQLiteStatement statement) {
        if (entity.getUuid() != null) {
            statement.bindString(1, entity.getUuid());
        } else {
            statement.bindNull(1);
        }
        statement.bindLong(2, entity.getFilecardId());
        statement.bindLong(3, Boolean.TRUE.equals(entity.getRightAnswer()) ? 1 : 0);
        statement.bindLong(4, entity.getLearningMethodId());
        statement.bindLong(5, entity.getCurrentBox());
        if (entity.getHardwareID() != null) {
            statement.bindString(6, entity.getHardwareID());
        } else {
            statement.bindNull(6);
        }
        statement.bindLong(7, entity.getStartTime());
        statement.bindLong(8, entity.getAnswerTime());
        statement.bindLong(9, entity.getLessonId());
    }
}
