package com.meltavex.meltavex2.persistence.dao.mapper;

import android.database.Cursor;

import com.meltavex.meltavex2.model.BYPredictionNormalize;

import net.sqlcipher.database.SQLiteStatement;

/**
 * Maps the normalisation rows (id, mean, std) of the prediction model.
 */
public class BYPredictionNormalizeRowMapper implements BYMapperCursorToObject<BYPredictionNormalize> {

    public static final String COLUMN_ID = "prediction_normalize_id";
    public static final String COLUMN_MEAN = "mean";
    public static final String COLUMN_STD = "std";

    @Override
    public BYPredictionNormalize createNewEntityFrom(Cursor resultSet) {
        return new BYPredictionNormalize(
                resultSet.getLong(resultSet.getColumnIndex(COLUMN_ID)),
                resultSet.getDouble(resultSet.getColumnIndex(COLUMN_MEAN)),
                resultSet.getDouble(resultSet.getColumnIndex(COLUMN_STD)));
    }

    public void bindDataToStatement(BYPredictionNormalize entity, SQLiteStatement statement) {
        statement.bindLong(1, entity.getId());
        statement.bindDouble(2, entity.getMean());
        statement.bindDouble(3, entity.getStd());
    }
}
