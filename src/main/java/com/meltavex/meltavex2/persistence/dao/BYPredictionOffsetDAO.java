/*
 * Saves and reads rows of by_prediction_offset, writing one record per transaction through a
 * reused INSERT OR REPLACE statement with three placeholders.
 */
package com.meltavex.meltavex2.persistence.dao;

import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYPredictionOffset;
import com.meltavex.meltavex2.persistence.dao.mapper.BYPredictionOffsetRowMapper;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class BYPredictionOffsetDAO extends BYDAOAbstract {

    private final SQLiteStatement insertStatementPredictionOffset;

    public BYPredictionOffsetDAO(SQLiteDatabase db) {
        super(db);

        insertStatementPredictionOffset =
                db.compileStatement("INSERT OR REPLACE INTO by_prediction_offset VALUES (?,?,?)");
    }

    public void savePredictionOffset(BYPredictionOffset predictionOffset) throws Exception {
        BYPredictionOffsetRowMapper mapper = new BYPredictionOffsetRowMapper();
        database.beginTransaction();
        try {
            mapper.bindDataToStatement(predictionOffset, insertStatementPredictionOffset);
            // A conflict on a unique key replaces the stored row instead of raising an error.
            insertStatementPredictionOffset.executeInsert();

            // Without this call, endTransaction in the finally block discards the insert.
            database.setTransactionSuccessful();
        } catch (Exception exc) {
            BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e, "Couldn't save predictionOffset " + ExceptionUtils.getStackTrace(exc));
            throw exc;
        } finally {
            database.endTransaction();
        }
    }

    private static final String SELECT_PREDICTION_OFFSET = "SELECT * FROM by_prediction_offset";

    /**
     * The query has no WHERE or ORDER BY clause, so when several rows exist, which one becomes the
     * result depends on the inherited loadEntity and the order SQLite returns.
     */
    public BYPredictionOffset loadPredictionOffset() {
        return this.loadEntity(SELECT_PREDICTION_OFFSET, null, new BYPredictionOffsetRowMapper());
    }
}
