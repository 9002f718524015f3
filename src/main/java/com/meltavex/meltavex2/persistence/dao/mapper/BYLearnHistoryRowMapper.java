/*
 * Maps learn history rows to BYLearnHistory objects and back to a column-keyed map. A row holds a
 * learn method reference, a date, two duration columns, answer counts, a success factor and
 * per-box card counts. The class does not extend BYContentRowMapper, so the changed, last modified
 * and hardware ID columns are handled here directly. Box counts live in numbered columns and are
 * held in the entity as an int array whose index is the box number minus one.
 */
package com.meltavex.meltavex2.persistence.dao.mapper;

import android.content.ContentValues;
import android.database.Cursor;

import com.meltavex.meltavex2.logical.learnmethod.BYLearnMethod;
import com.meltavex.meltavex2.model.BYLearnHistory;

/**
 * This mapper class maps the cursor rows of SELECT calls to the POJO and vice versa, in order to
 * populate the database with learn history entries.
 */
public class BYLearnHistoryRowMapper implements BYRowMapper<BYLearnHistory> {

    public static final String COLUMN_ID = "learn_history_id";
    public static final String COLUMN_FK_LEARN_METHOD_ID =
            "fk_learn_method_id";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_DURATION = "duration";
    public static final String COLUMN_DURATION_MS = "duration_ms";
    public static final String COLUMN_RIGHT_ANSWERED_COUNT =
            "right_answered_count";
    public static final String COLUMN_WRONG_ANSWERED_COUNT =
            "wrong_answered_count";
    public static final String COLUMN_FILECARDS_ANSWERED =
            "filecards_answered";
    public static final String COLUMN_FACTOR_OF_SUCCESS =
            "factor_of_success";

    // Columns for Filecardboxes 1-6
    public static final String COLUMN_CARDS_IN_BOX_ = "cards_in_box_";
    /**
     * Each box column name is the prefix above plus the box number 1 to 6. The read loop builds
     * these names by concatenation, while the write side uses the constants.
     */
    public static final String COLUMN_CARDS_IN_BOX_1 = "cards_in_box_1";
    public static final String COLUMN_CARDS_IN_BOX_2 = "cards_in_box_2";
    public static final String COLUMN_CARDS_IN_BOX_3 = "cards_in_box_3";
    public static final String COLUMN_CARDS_IN_BOX_4 = "cards_in_box_4";
    public static final String COLUMN_CARDS_IN_BOX_5 = "cards_in_box_5";
    public static final String COLUMN_CARDS_IN_BOX_6 = "cards_in_box_6";

    public static final String COLUMN_CHANGED = "changed";
    public static final String COLUMN_LAST_MODIFIED = "last_modified";
    public static final String COLUMN_HARDWAREID = "hardwareID";
    public static final String COLUMN_EXAM_REF = "exam_ref";

    @Override
    public BYLearnHistory createNewEntityFrom(Cursor resultSet) {

        BYLearnHistory history = new BYLearnHistory();
        long historyId = resultSet.getLong(resultSet.getColumnIndex(COLUMN_ID));
        int learnMethodId = resultSet.getInt(resultSet.getColumnIndex(COLUMN_FK_LEARN_METHOD_ID));
        String hardwareId = resultSet.getString(resultSet.getColumnIndex(COLUMN_HARDWAREID));
        long date = resultSet.getLong(resultSet.getColumnIndex(COLUMN_DATE));
        // Duration and duration_ms are separate columns, each read and written on its own.
        long duration = resultSet.getLong(resultSet.getColumnIndex(COLUMN_DURATION));
        int rightCount = resultSet.getInt(resultSet.getColumnIndex(COLUMN_RIGHT_ANSWERED_COUNT));
        int wrongCount = resultSet.getInt(resultSet.getColumnIndex(COLUMN_WRONG_ANSWERED_COUNT));
        int cardsAnswered = resultSet.getInt(resultSet.getColumnIndex(COLUMN_FILECARDS_ANSWERED));
        float factorOfSuccess = resultSet.getFloat(resultSet.getColumnIndex(COLUMN_FACTOR_OF_SUCCESS));
        long lastModified = resultSet.getLong(resultSet.getColumnIndex(COLUMN_LAST_MODIFIED));
        Long examRef = resultSet.getLong(resultSet.getColumnIndex(COLUMN_EXAM_REF));
        long duration_ms = resultSet.getLong(resultSet.getColumnIndex(COLUMN_DURATION_MS));

        // Set Filecards in Box 1-6
        int[] numberOfFilecardsInBoxes = new int[BYLearnMethod.NUMBER_OF_BOXES];

        for (int i = 0; i < numberOfFilecardsInBoxes.length; i++) {

            numberOfFilecardsInBoxes[i] = resultSet.getInt(resultSet.getColumnIndex(COLUMN_CARDS_IN_BOX_ + (i + 1)));
        }

        history.setLearnHistoryId(historyId);
        history.setLearnMethodId(learnMethodId);
        history.setHardwareID(hardwareId);
        history.setDate(date);
        history.setDuration(duration);
        history.setRightAnsweredCount(rightCount);
        history.setWrongAnsweredCount(wrongCount);
        history.setNumberOfFilecardsAnswered(cardsAnswered);
        history.setFactorOfSuccess(factorOfSuccess);
        history.setNumberOfFilecardsInBoxes(numberOfFilecardsInBoxes);
        history.setLastModified(lastModified);
        history.setExam_ref(examRef);
        history.setDuration_ms(duration_ms);
        return history;
    }

    /**
     * Builds the map for insert or update without putting the learn history id. The changed column
     * is written here although createNewEntityFrom does not read it. Box counts are taken from
     * array indexes 0 to 5, so the entity's array must hold at least six entries or
     * ArrayIndexOutOfBoundsException is thrown.
     */
    @Override
    public ContentValues createNewContentValuesFrom(BYLearnHistory entity) {
        // create a new map of values, where column names are the keys
        ContentValues contentValues = new ContentValues();

        contentValues.put(COLUMN_FK_LEARN_METHOD_ID, entity.getLearnMethodId());
        contentValues.put(COLUMN_DATE, entity.getDate());
        contentValues.put(COLUMN_DURATION, entity.getDuration());
        contentValues.put(COLUMN_RIGHT_ANSWERED_COUNT,
                entity.getRightAnsweredCount());
        contentValues.put(COLUMN_WRONG_ANSWERED_COUNT,
                entity.getWrongAnsweredCount());
        contentValues.put(COLUMN_FILECARDS_ANSWERED,
                entity.getNumberOfFilecardsAnswered());
        contentValues.put(COLUMN_FACTOR_OF_SUCCESS,
                entity.getFactorOfSuccess());

        // Number of Filecards in given Box
        contentValues.put(COLUMN_CARDS_IN_BOX_1, entity.getNumberOfFilecardsInBoxes()[0]);
        contentValues.put(COLUMN_CARDS_IN_BOX_2, entity.getNumberOfFilecardsInBoxes()[1]);
        contentValues.put(COLUMN_CARDS_IN_BOX_3, entity.getNumberOfFilecardsInBoxes()[2]);
        contentValues.put(COLUMN_CARDS_IN_BOX_4, entity.getNumberOfFilecardsInBoxes()[3]);
        contentValues.put(COLUMN_CARDS_IN_BOX_5, entity.getNumberOfFilecardsInBoxes()[4]);
        contentValues.put(COLUMN_CARDS_IN_BOX_6, entity.getNumberOfFilecardsInBoxes()[5]);

        contentValues.put(COLUMN_CHANGED, entity.isChanged());
        contentValues.put(COLUMN_LAST_MODIFIED, entity.getLastModified());
        contentValues.put(COLUMN_HARDWAREID, entity.getHardwareID());
        contentValues.put(COLUMN_EXAM_REF, entity.getExam_ref());
        contentValues.put(COLUMN_DURATION_MS, entity.getDuration_ms());
        return contentValues;
    }
}
