/*
 * Converts filecard rows to BYFilecard objects and back, choosing the subclass from the numeric
 * spec column. createNewEntityFrom reads a cursor row, builds a text, multiple-choice or cloze
 * card, and fills the shared fields. It takes the favourite flag from the filecard user data DAO
 * rather than from the row. bindDataToStatement fills a prepared insert statement by parameter
 * position, and createNewContentValuesFrom builds a column-keyed map for insert or update calls.
 * Both write paths store the same spec values that the read path expects, and the inherited
 * mapObjectValues and putObjectValues handle the fields that BYContentRowMapper manages.
 */
package com.meltavex.meltavex2.persistence.dao.mapper;

import android.content.ContentValues;
import android.database.Cursor;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardCloze;
import com.meltavex.meltavex2.model.BYFilecardMultipleChoice;
import com.meltavex.meltavex2.model.BYFilecardText;
import com.meltavex.meltavex2.persistence.dao.BYFilecardDAO;

import net.sqlcipher.database.SQLiteStatement;

/**
 * This mapper class maps the cursor rows of SELECT calls to the POJO and vice versa, in order to
 * populate the database with filecards.
 */
public class BYFilecardRowMapper extends BYContentRowMapper implements BYRowMapper<BYFilecard> {

    public static final String COLUMN_ID = "filecard_id";
    public static final String COLUMN_CLOUD_ID = "filecard_cloud_id";
    public static final String COLUMN_FK_LESSON_ID =
            "fk_lesson_id";    // name of the foreign key field in the database which relates to the primary key in the lesson table
    public static final String COLUMN_ORDER_ID = "order_id";
    public static final String COLUMN_QUESTION = "question";
    public static final String COLUMN_CRIB = "crib";
    public static final String COLUMN_ANSWER = "answer";
    public static final String COLUMN_SPEC = "spec";
    public static final String COLUMN_SHAREABLE = "shareable";
    public static final String COLUMN_CASESENSITIVE = "casesensitive";
    public static final String COLUMN_PRETEND_POSSIBLE_ANSWERS =
            "pretend_possible_answers";
    public static final String COLUMN_FAVOURITE = "favourite";
    public static final String COLUMN_EXPIRATION_DATE = "expiration_date";
    /**
     * These are the values stored in the spec column to tell the subclasses apart. Reading maps 0,
     * 1 and 2 to text, multiple-choice and cloze cards, and any other value throws
     * UnsupportedOperationException.
     */
    public static final long DISC_FILECARDTEXT = 0;
    public static final long DISC_FILECARDMULTIPLECHOICE = 1;
    public static final long DISC_FILECARDCLOZETEXT = 2;

    @Override
    public BYFilecard createNewEntityFrom(Cursor resultSet) {

        BYFilecard filecard;
        // The spec value decides the concrete class, and only text and cloze cards read the answer
        // column. For example, spec 2 builds a BYFilecardCloze and copies the answer string into
        // it, while spec 1 leaves the answer unread.
        long type = resultSet.getLong(resultSet.getColumnIndex(COLUMN_SPEC));
        if (type == DISC_FILECARDTEXT) {
            filecard = new BYFilecardText();
            String answer = resultSet.getString(
                    resultSet.getColumnIndex(COLUMN_ANSWER));
            ((BYFilecardText) filecard).setAnswer(answer);
        } else if (type == DISC_FILECARDMULTIPLECHOICE) {
            filecard = new BYFilecardMultipleChoice();
        } else if (type == DISC_FILECARDCLOZETEXT) {
            filecard = new BYFilecardCloze();
            String answer = resultSet.getString(resultSet.getColumnIndex(COLUMN_ANSWER));
            ((BYFilecardCloze) filecard).setAnswer(answer);
        } else {
            throw new UnsupportedOperationException("Unknown filecard spec type");
        }

        // The id must be set before the favourite lookup below, which passes
        // filecard.getFilecardId() to the user data DAO.
        filecard.setFilecardId(resultSet.getLong(resultSet.getColumnIndex(COLUMN_ID)));
        // A NULL cloud id stays null on the entity instead of being read as a number.
        if (resultSet.isNull(resultSet.getColumnIndex(COLUMN_CLOUD_ID))) {
            filecard.setCloudId(null);
        } else {
            filecard.setCloudId(resultSet.getLong(resultSet.getColumnIndex(COLUMN_CLOUD_ID)));
        }
        long lesson = resultSet.getLong(resultSet.getColumnIndex(COLUMN_FK_LESSON_ID));
        int orderId = resultSet.getInt(resultSet.getColumnIndex(COLUMN_ORDER_ID));
        String questionString = resultSet.getString(resultSet.getColumnIndex(COLUMN_QUESTION));
        String cribString = resultSet.getString(resultSet.getColumnIndex(COLUMN_CRIB));
        // Integer flags become booleans by a non-zero test, so 1 or any other non-zero value reads
        // as true and only 0 reads as false.
        boolean shareable = resultSet.getInt(resultSet.getColumnIndex(COLUMN_SHAREABLE)) != 0;
        boolean casesensitive =
                resultSet.getInt(resultSet.getColumnIndex(COLUMN_CASESENSITIVE)) != 0;
        boolean pretendPossibleAnswers =
                resultSet.getInt(resultSet.getColumnIndex(COLUMN_PRETEND_POSSIBLE_ANSWERS)) != 0;
        // The favourite flag comes from a separate DAO call for each mapped card, not from this
        // row's favourite column.
        boolean favourite = MeltaVex2.dataManager().
                getFilecardUserDataDAO().loadFavouriteByCardId(filecard.getFilecardId());

        filecard.setLessonId(lesson);
        filecard.setOrderId(orderId);
        filecard.setQuestion(questionString);
        filecard.setCrib(cribString);
        filecard.setShareable(shareable);
        filecard.setCasesensitive(casesensitive);
        filecard.setPretendPossibleAnswers(pretendPossibleAnswers);
        filecard.setFavourite(favourite);

        mapObjectValues(resultSet, filecard);

        return filecard;
    }

    /**
     * Binds by fixed position: 2 cloud id, 3 lesson, 4 order, 5 spec, 6 question, 7 crib, 8
     * answer, 9 shareable, 10 last modified, 11 changed, 12 deleted, 13 expiration date, 14 to 16
     * the cloze-only display type, case sensitivity and pretend flags, and 17 favourite. Parameter
     * 1 is not bound here, so the statement's SQL must list its columns in this order. Booleans
     * are bound as 1 or 0.
     */
    public void bindDataToStatement(BYFilecard entity,
                                    SQLiteStatement insertFilecardStatement) {
        if (entity.getCloudId() != null) {
            insertFilecardStatement.bindLong(2, entity.getCloudId());
        } else {
            insertFilecardStatement.bindNull(2);
        }
        insertFilecardStatement.bindLong(3, entity.getLessonId());
        insertFilecardStatement.bindLong(4, entity.getOrderId());
        if (entity instanceof BYFilecardText) {
            // bind spec
            insertFilecardStatement.bindLong(5, DISC_FILECARDTEXT);

            // A null text answer is bound as an empty string, not NULL.
            if (((BYFilecardText) entity).getAnswer() == null) {
                insertFilecardStatement.bindString(8, "");
            } else {
                insertFilecardStatement.bindString(8, ((BYFilecardText) entity).getAnswer());
            }
        } else if (entity instanceof BYFilecardMultipleChoice) {
            // Multiple-choice cards carry no answer, so parameter 8 is set to NULL.
            insertFilecardStatement.bindLong(5, DISC_FILECARDMULTIPLECHOICE);

            insertFilecardStatement.bindNull(8);
        } else if (entity instanceof BYFilecardCloze) {
            insertFilecardStatement.bindLong(5, DISC_FILECARDCLOZETEXT);

            // bind answer; a null cloze answer is stored as an empty string, as for text cards.
            if (((BYFilecardCloze) entity).getAnswer() == null) {
                insertFilecardStatement.bindString(8, "");
            } else {
                insertFilecardStatement.bindString(8, ((BYFilecardCloze) entity).getAnswer());
            }

            // bind display type
            insertFilecardStatement.bindString(14, entity.getDisplayType());

            // bind casesensitive
            insertFilecardStatement.bindLong(15, entity.isCasesensitive() ? 1 : 0);

            // bind pretend possible answers
            insertFilecardStatement.bindLong(16, entity.isPretendPossibleAnswers() ? 1 : 0);
        }
        insertFilecardStatement.bindString(6, entity.getQuestion());

        // A null crib is bound as NULL, so a reused statement does not keep the previous row's.
        if (entity.getCrib() != null) {
            insertFilecardStatement.bindString(7, entity.getCrib());
        } else {
            insertFilecardStatement.bindNull(7);
        }
        insertFilecardStatement.bindLong(9, entity.isShareable() ? 1 : 0);

        insertFilecardStatement.bindLong(10, entity.getLastModified());
        insertFilecardStatement.bindLong(11, entity.isChanged() ? 1 : 0);
        insertFilecardStatement.bindLong(12, entity.isDeleted() ? 1 : 0);
        insertFilecardStatement.bindLong(13, entity.getExpirationDate());

        // Text and multiple-choice cards reset the three cloze-only parameters to NULL, for the
        // same reuse reason as the crib. As a result, their case sensitivity and pretend flags are
        // not stored by this path.
        if (!(entity instanceof BYFilecardCloze)) {
            insertFilecardStatement.bindNull(14);
            insertFilecardStatement.bindNull(15);
            insertFilecardStatement.bindNull(16);
        }
        insertFilecardStatement.bindLong(17, entity.isFavourite() ? 1 : 0);

    }

    /**
     * Builds a column-keyed map and throws for any type other than the three subclasses. Case
     * sensitivity and the pretend flag go into the map only for cloze cards.
     */
    @Override
    public ContentValues createNewContentValuesFrom(BYFilecard entity) {
        ContentValues contentValues = new ContentValues();
        if (entity instanceof BYFilecardText) {
            contentValues.put(COLUMN_SPEC, DISC_FILECARDTEXT);

            if (((BYFilecardText) entity).getAnswer() == null) {
                contentValues.put(COLUMN_ANSWER, "");
            } else {
                contentValues.put(COLUMN_ANSWER, ((BYFilecardText) entity).getAnswer());
            }
        } else if (entity instanceof BYFilecardMultipleChoice) {
            contentValues.put(COLUMN_SPEC, DISC_FILECARDMULTIPLECHOICE);

        } else if (entity instanceof BYFilecardCloze) {
            contentValues.put(COLUMN_SPEC, DISC_FILECARDCLOZETEXT);

            contentValues.put(COLUMN_CASESENSITIVE, entity.isCasesensitive() ? 1 : 0);

            contentValues.put(COLUMN_PRETEND_POSSIBLE_ANSWERS,
                    entity.isPretendPossibleAnswers() ? 1 : 0);

            if (((BYFilecardCloze) entity).getAnswer() == null) {
                contentValues.put(COLUMN_ANSWER, "");
            } else {
                contentValues.put(COLUMN_ANSWER, ((BYFilecardCloze) entity).getAnswer());
            }
        } else {
            throw new UnsupportedOperationException(
                    BYFilecardDAO.class.getName() + ": Not a supported Filecard type."
            );
        }
        // The cloud id is put only when it is at least 1. A null, zero or negative id leaves the
        // column out of the map, so an update keeps the stored value and an insert gets the column
        // default.
        if (entity.getCloudId() != null && entity.getCloudId() >= 1) {
            contentValues.put(COLUMN_CLOUD_ID, entity.getCloudId());
        }
        contentValues.put(COLUMN_FK_LESSON_ID, entity.getLessonId());
        contentValues.put(COLUMN_ORDER_ID, entity.getOrderId());
        contentValues.put(COLUMN_QUESTION, entity.getQuestion());
        // A null crib is put as a null value, which writes NULL.
        contentValues.put(COLUMN_CRIB, entity.getCrib());
        contentValues.put(COLUMN_SHAREABLE, entity.isShareable());
        // The deleted column is addressed by its literal name because this class declares no
        // constant for it.
        contentValues.put("deleted", entity.isDeleted() ? 1 : 0);
        contentValues.put(COLUMN_FAVOURITE, entity.isFavourite() ? 1 : 0);

        putObjectValues(contentValues, entity);
        return contentValues;
    }
}
