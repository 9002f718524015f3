package com.meltavex.meltavex2.persistence.dao.mapper;

import android.database.Cursor;

import com.meltavex.meltavex2.model.BYClozeInputItem;

import net.sqlcipher.database.SQLiteStatement;

/**
 * Maps the gaps (input items) of cloze filecards; a card's items are keyed by their uuid.
 */
public class BYClozeRowMapper implements BYMapperCursorToObject<BYClozeInputItem> {

    public static final String COLUMN_ID = "input_id";
    public static final String COLUMN_UUID = "uuid";
    public static final String COLUMN_FK_FILECARD_ID = "fk_filecard_id";
    public static final String COLUMN_ANSWER = "answer";
    public static final String COLUMN_BELONGS_TO = "belongs_to";
    public static final String COLUMN_ORDER_ID = "order_id";

    @Override
    public BYClozeInputItem createNewEntityFrom(Cursor resultSet) {
        BYClozeInputItem item = new BYClozeInputItem();
        item.setUuid(resultSet.getString(resultSet.getColumnIndex(COLUMN_UUID)));
        item.setFilecardClozeID(resultSet.getLong(resultSet.getColumnIndex(COLUMN_FK_FILECARD_ID)));
        item.setAnswer(resultSet.getString(resultSet.getColumnIndex(COLUMN_ANSWER)));
        item.setBelongsTo(resultSet.getString(resultSet.getColumnIndex(COLUMN_BELONGS_TO)));
        item.setOrderId(resultSet.getLong(resultSet.getColumnIndex(COLUMN_ORDER_ID)));
        return item;
    }

    /**
     * Binds a new row: 1 input id (NULL, so the database assigns it), 2 uuid, 3 filecard,
     * 4 answer, 5 belongs to, 6 order.
     */
    public void bindDataToStatement(BYClozeInputItem entity, SQLiteStatement statement) {
        statement.bindNull(1);
        if (entity.getUuid() != null) {
            statement.bindString(2, entity.getUuid());
        } else {
            statement.bindNull(2);
        }
        statement.bindLong(3, entity.getFilecardClozeID());
        if (entity.getAnswer() != null) {
            statement.bindString(4, entity.getAnswer());
        } else {
            statement.bindNull(4);
        }
        if (entity.getBelongsTo() != null) {
            statement.bindString(5, entity.getBelongsTo());
        } else {
            statement.bindNull(5);
        }
        statement.bindLong(6, entity.getOrderId());
    }
}
