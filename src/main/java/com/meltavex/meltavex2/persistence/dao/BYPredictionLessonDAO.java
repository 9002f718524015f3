/*
 * Stores, loads and exports rows of by_prediction_lesson. Every save reuses an INSERT OR REPLACE
 * statement with five placeholders that the constructor compiles, and each batch runs in one
 * transaction. Loading takes lesson ids and returns records keyed by lesson id. Before export,
 * lesson_cloudID is refreshed from by_lesson, and then lesson_cloudID and last_modified are
 * written to the stream.
 */
package com.meltavex.meltavex2.persistence.dao;

import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYPredictionLesson;
import com.meltavex.meltavex2.persistence.dao.mapper.BYPredictionLessonRowMapper;
import com.google.common.base.Joiner;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * DAO used to access by_prediction_lesson table in database.
 */
public class BYPredictionLessonDAO extends BYDAOAbstract {

    private final SQLiteStatement insertStatementPredictionLesson;

    public BYPredictionLessonDAO(SQLiteDatabase db) {
        super(db);

        // The statement is shared across calls, and a row that conflicts on a unique key replaces
        // the old one.
        insertStatementPredictionLesson =
                db.compileStatement("INSERT OR REPLACE INTO by_prediction_lesson VALUES (?, ?, ?, ?, ?)");
    }

    public void savePredictionLesson(BYPredictionLesson predictionLesson) {
        // A single save is delegated as a one-element batch so it gets the same transaction and
        // logging.
        this.savePredictionLessons(new BYPredictionLesson[]{predictionLesson});
    }

    public void savePredictionLessons(BYPredictionLesson[] predictionLessons) {
        BYPredictionLessonRowMapper mapper = new BYPredictionLessonRowMapper();
        database.beginTransaction();
        try {
            for (BYPredictionLesson predictionLesson : predictionLessons) {
                mapper.bindDataToStatement(predictionLesson, insertStatementPredictionLesson);
                // If binding or inserting throws here, setTransactionSuccessful is skipped, so the
                // finally block rolls back every lesson in the batch.
                insertStatementPredictionLesson.executeInsert();
            }
            database.setTransactionSuccessful();
        } catch (Exception exc) {
            BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e, "Couldn't save predictionLesson " + ExceptionUtils.getStackTrace(exc));
            // The exception is rethrown after logging so the caller knows the batch was not saved.
            throw exc;
        } finally {
            database.endTransaction();
        }
    }

    private static final String SELECT_PREDICTION_LESSONS = "SELECT * FROM by_prediction_lesson";

    public Map<Long, BYPredictionLesson> loadPredictionLessons(Object[] lessonIds) {
        List<BYPredictionLesson> predictionLessons;
        // Each id is joined by its string form. An id that appears twice in lessonIds still
        // matches each stored row only once.
        String whereClause = " WHERE fk_lessonID in (" + Joiner.on(',').join(lessonIds) + ")";
        predictionLessons = this.loadEntities(SELECT_PREDICTION_LESSONS + whereClause, null, new BYPredictionLessonRowMapper());
        Map<Long, BYPredictionLesson> map = new HashMap<>();
        for (BYPredictionLesson predictionLesson : predictionLessons) {
            // If more than one row returns the same lesson id, only the last row read is kept.
            map.put(predictionLesson.getLessonId(), predictionLesson);
        }
        return map;
    }

    private static final String SELECT_PREDICTION_LESSON_FOR_SYNC = "SELECT lesson_cloudID, last_modified FROM by_prediction_lesson";
    /**
     * The subquery copies the cloud id from by_lesson into lesson_cloudID. The EXISTS guard limits
     * the update to rows whose lesson has a non-empty cloud id, so empty ids do not overwrite
     * stored values.
     */
    private static final String UPDATE_CLOUD_ID = "UPDATE by_prediction_lesson SET lesson_cloudID = (" +
            "SELECT l.lesson_cloud_id FROM by_lesson l " +
            " WHERE fk_lessonID = l.lesson_id AND l.lesson_cloud_id IS NOT NULL) " +
            " WHERE EXISTS (SELECT l.lesson_cloud_id FROM by_lesson l " +
            " WHERE fk_lessonID = l.lesson_id AND ifnull(l.lesson_cloud_id,'')!='' )";

    private void updateCloudID() {
        SQLiteStatement updateCloudId = null;
        database.beginTransaction();
        try {
            updateCloudId = database.compileStatement(UPDATE_CLOUD_ID);
            updateCloudId.execute();
            database.setTransactionSuccessful();
        } catch (Exception exc) {
            BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e, "Couldn't update predictionLessons " + ExceptionUtils.getStackTrace(exc));
            throw exc;
        } finally {
            if (updateCloudId != null) {
                updateCloudId.close();
            }
            // The statement is compiled on each call and closed before the transaction ends,
            // including when execution fails.
            database.endTransaction();
        }
    }

    public void getPredictionLessonForSync(OutputStream outputStream) throws Exception {
        // This call must run before the export so lesson_cloudID is current when it is read.
        updateCloudID();
        String[] columnNames = {"predictionLesson", "lesson_ref", "lastChanged"};
        writeFieldsForSyncToOutputStream(outputStream, SELECT_PREDICTION_LESSON_FOR_SYNC, columnNames);
    }
}
