package com.meltavex.meltavex2.persistence.dao.mapper;

import android.database.Cursor;

import com.meltavex.meltavex2.model.BYAnswerStatisticsDetails;

import net.sqlcipher.database.SQLiteStatement;

/**
 * Maps answer statistics detail rows, keyed by the uuid of their answer statistics row.
 */
public class BYAnswerStatisticsDetailsRowMapper implements BYMapperCursorToObject<BYAnswerStatisticsDetails> {

    public static final String COLUMN_FK_ANSWER_STATISTIC = "fk_answer_statistic";
    public static final String COLUMN_TARGET_BOX = "target_box";
    public static final String COLUMN_FIRST_ANSWERED = "first_answered";
    public static final String COLUMN_FK_LEARN_SESSION = "fk_learn_session";

    @Override
    public BYAnswerStatisticsDetails createNewEntityFrom(Cursor resultSet) {
        return new BYAnswerStatisticsDetails(
                resultSet.getString(resultSet.getColumnIndex(COLUMN_FK_ANSWER_STATISTIC)),
                resultSet.getInt(resultSet.getColumnIndex(COLUMN_TARGET_BOX)),
                resultSet.getInt(resultSet.getColumnIndex(COLUMN_FIRST_ANSWERED)) != 0,
                resultSet.getString(resultSet.getColumnIndex(COLUMN_FK_LEARN_SESSION)));
    }

    /**
     * Binds the four columns in table order: answer uuid, target box, first answered, session uuid.
     */
    public void bindDataToStatement(BYAnswerStatisticsDetails entity, SQLiteStatement statement) {
        if (entity.getAnswerStatisticUuid() != null) {
            statement.bindString(1, entity.getAnswerStatisticUuid());
        } else {
            statement.bindNull(1);
        }
        statement.bindLong(2, entity.getTargetBox());
        statement.bindLong(3, Boolean.TRUE.equals(entity.getFirstAnswer()) ? 1 : 0);
        if (entity.getLearnSessionUuid() != null) {
            statement.bindString(4, entity.getLearnSessionUuid());
        } else {
            statement.bindNull(4);
        }
    }
}
