package com.meltavex.meltavex2.persistence.dao.mapper;

import android.database.Cursor;

import com.meltavex.meltavex2.model.BYFilecardRepresentation;

/**
 * Maps the rows of the learn selection query to the light card form the learn engines use.
 */
public class BYFilecardRepresentationRowMapper implements BYMapperCursorToObject<BYFilecardRepresentation> {

    public static final String COLUMN_FILECARD_ID = "filecard_id";
    public static final String COLUMN_ACTIVE = "active";
    public static final String COLUMN_CURRENT_BOX = "current_box";
    public static final String COLUMN_LAST_LEARNED = "last_learned";
    public static final String COLUMN_FK_LESSON_ID = "fk_lesson_id";
    public static final String COLUMN_SPEC = "spec";

    @Override
    public BYFilecardRepresentation createNewEntityFrom(Cursor resultSet) {
        BYFilecardRepresentation filecard = new BYFilecardRepresentation();
        filecard.setFilecardId(resultSet.getLong(resultSet.getColumnIndex(COLUMN_FILECARD_ID)));
        filecard.setActive(resultSet.getInt(resultSet.getColumnIndex(COLUMN_ACTIVE)) != 0);
        filecard.setBox(resultSet.getInt(resultSet.getColumnIndex(COLUMN_CURRENT_BOX)));
        filecard.setLastLearned(resultSet.getLong(resultSet.getColumnIndex(COLUMN_LAST_LEARNED)));
        filecard.setLessonId(resultSet.getLong(resultSet.getColumnIndex(COLUMN_FK_LESSON_ID)));
        filecard.setSpec(resultSet.getInt(resultSet.getColumnIndex(COLUMN_SPEC)));
        return filecard;
    }
}
