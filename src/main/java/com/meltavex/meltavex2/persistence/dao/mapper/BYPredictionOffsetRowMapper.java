package com.meltavex.meltavex2.persistence.dao.mapper;

import android.database.Cursor;

import com.meltavex.meltavex2.model.BYPredictionOffset;

import net.sqlcipher.database.SQLiteStatement;

/**
 * Maps the offset row (id, right answered, wrong answered) of the prediction model.
 */
public class BYPredictionOffsetRowMapper implements BYMapperCursorToObject<BYPredictionOffset> {

    public static final String COLUMN_ID = "prediction_offset_id";
    public static final String COLUMN_RIGHT_ANSWERED = "right_answered";
    public static final String COLUMN_WRONG_ANSWERED = "wrong_answered";

    @Override
    public BYPredictionOffset createNewEntityFrom(Cursor resultSet) {
        return new BYPredictionOffset(
                resultSet.getLong(resultSet.getColumnIndex(COLUMN_ID)),
                resultSet.getDouble(resultSet.getColumnIndex(COLUMN_RIGHT_ANSWERED)),
                resultSet.getDouble(resultSet.getColumnIndex(COLUMN_WRONG_ANSWERED)));
    }

    public void bindDataToStatement(BYPredictionOffset entity, SQLiteStatement statement) {
        statement.bindLong(1, entity.getId());
        statement.bindDouble(2, entity.getRightAnswered());
        statement.bindDouble(3, entity.getWrongAnswered());
    }
}
