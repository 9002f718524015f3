package com.meltavex.meltavex2.persistence.dao.mapper;

import android.database.Cursor;

import com.meltavex.meltavex2.model.BYPredictionFeature;

import net.sqlcipher.database.SQLiteStatement;

/**
 * Maps the per-card prediction features and binds them to the DAO's INSERT OR REPLACE.
 */
public class BYPredictionFeatureRowMapper implements BYMapperCursorToObject<BYPredictionFeature> {

    public static final String COLUMN_FK_FILECARD_ID = "fk_filecardID";
    public static final String COLUMN_CARD_CLOUD_ID = "card_cloudID";
    public static final String COLUMN_BOX = "box";
    public static final String COLUMN_FK_LEARNING_METHOD_ID = "fk_learning_methodID";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_COUNT = "count";
    public static final String COLUMN_RIGHT = "right";
    public static final String COLUMN_RIGHT_IN_A_ROW = "right_in_a_row";
    public static final String COLUMN_LAST_ANSWERED = "last_answered";
    public static final String COLUMN_LAST_MODIFIED = "last_modified";

    @Override
    public BYPredictionFeature createNewEntityFrom(Cursor resultSet) {
        BYPredictionFeature feature = new BYPredictionFeature();
        feature.setFilecardId(resultSet.getLong(resultSet.getColumnIndex(COLUMN_FK_FILECARD_ID)));
        int index = resultSet.getColumnIndex(COLUMN_CARD_CLOUD_ID);
        feature.setCardCloudId(resultSet.isNull(index) ? null : resultSet.getLong(index));
        feature.setBox(resultSet.getInt(resultSet.getColumnIndex(COLUMN_BOX)));
        feature.setLearningMethodId(resultSet.getInt(resultSet.getColumnIndex(COLUMN_FK_LEARNING_METHOD_ID)));
        feature.setType(resultSet.getInt(resultSet.getColumnIndex(COLUMN_TYPE)));
        feature.setCount(resultSet.getInt(resultSet.getColumnIndex(COLUMN_COUNT)));
        feature.setRight(resultSet.getInt(resultSet.getColumnIndex(COLUMN_RIGHT)));
        feature.setRightInARow(resultSet.getInt(resultSet.getColumnIndex(COLUMN_RIGHT_IN_A_ROW)));
        feature.setLastAnswered(resultSet.getLong(resultSet.getColumnIndex(COLUMN_LAST_ANSWERED)));
        feature.setLastModified(resultSet.getLong(resultSet.getColumnIndex(COLUMN_LAST_MODIFIED)));
        return feature;
    }

    /**
     * Binds all ten columns in table order.
     */
    public void bindDataToStatement(BYPredictionFeature entity, SQLiteStatement statement) {
        statement.bindLong(1, entity.getFilecardId());
        if (entity.getCardCloudId() != null) {
            statement.bindLong(2, entity.getCardCloudId());
        } else {
            statement.bindNull(2);
        }
        statement.bindLong(3, entity.getBox());
        statement.bindLong(4, entity.getLearningMethodId());
        statement.bindLong(5, entity.getType());
        statement.bindLong(6, entity.getCount());
        statement.bindLong(7, entity.getRight());
        statement.bindLong(8, entity.getRightInARow());
        statement.bindLong(9, entity.getLastAnswered());
        statement.bindLong(10, entity.getLastModified());
    }
}
