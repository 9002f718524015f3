package com.meltavex.meltavex2.persistence.dao.mapper;

import android.database.Cursor;

import com.meltavex.meltavex2.model.BYPredictionWeight;

import net.sqlcipher.database.SQLiteStatement;

/**
 * Maps the weight rows (id, right answered, wrong answered) of the prediction model.
 */
public class BYPredictionWeightRowMapper implements BYMapperCursorToObject<BYPredictionWeight> {

    public static final String COLUMN_ID = "prediction_weight_id";
    public static final String COLUMN_RIGHT_ANSWERED = "right_answered";
    public static final String COLUMN_WRONG_ANSWERED = "wrong_answered";

    @Override
    public BYPredictionWeight createNewEntityFrom(Cursor resultSet) {
        return new BYPredictionWeight(
                resultSet.getLong(resultSet.getColumnIndex(COLUMN_ID)),
                resultSet.getDouble(resultSet.getColumnIndex(COLUMN_RIGHT_ANSWERED)),
                resultSet.getDouble(resultSet.getColumnIndex(COLUMN_WRONG_ANSWERED)));
    }

    public void bindDataToStatement(BYPredictionWeight entity, SQLiteStatement statement) {
        statement.bindLong(1, entity.getId());
        statement.bindDouble(2, entity.getRightAnswered());
        statement.bindDouble(3, entity.getWrongAnswered());
    }
}
