package com.meltavex.meltavex2.persistence.dao.mapper;

import android.database.Cursor;

import com.meltavex.meltavex2.model.BYChoice;

import net.sqlcipher.database.SQLiteStatement;

/**
 * Maps the choices of multiple choice filecards.
 */
public class BYChoiceRowMapper implements BYMapperCursorToObject<BYChoice> {

    public static final String COLUMN_ID = "choice_id";
    public static final String COLUMN_FK_FILECARD_ID = "fk_filecard_id";
    public static final String COLUMN_ANSWER = "answer";
    public static final String COLUMN_IS_RIGHT = "is_right";
    public static final String COLUMN_EXPLANATION = "explanation";

    @Override
    public BYChoice createNewEntityFrom(Cursor resultSet) {
        BYChoice choice = new BYChoice();
        choice.setChoiceId(resultSet.getLong(resultSet.getColumnIndex(COLUMN_ID)));
        choice.setFilecardId(resultSet.getLong(resultSet.getColumnIndex(COLUMN_FK_FILECARD_ID)));
        choice.setAnswer(resultSet.getString(resultSet.getColumnIndex(COLUMN_ANSWER)));
        choice.setRight(resultSet.getInt(resultSet.getColumnIndex(COLUMN_IS_RIGHT)) != 0);
        choice.setExplanation(resultSet.getString(resultSet.getColumnIndex(COLUMN_EXPLANATION)));
        return choice;
    }

    /**
     * Binds a new row: 1 choice id (NULL, so the database assigns it), 2 filecard, 3 answer,
     * 4 right flag, 5 explanation.
     */
    public void bindDataToStatement(BYChoice entity, SQLiteStatement statement) {
        statement.bindNull(1);
        statement.bindLong(2, entity.getFilecardId());
        if (entity.getAnswer() != null) {
            statement.bindString(3, entity.getAnswer());
        } else {
            statement.bindNull(3);
        }
        statement.bindLong(4, entity.isRight() ? 1 : 0);
        if (entity.getExplanation() != null) {
            statement.bindString(5, entity.getExplanation());
        } else {
            statement.bindNull(5);
        }
    }
}
