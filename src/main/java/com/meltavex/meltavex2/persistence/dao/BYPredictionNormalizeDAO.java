/*
 * Persists and reads rows of by_prediction_normalize. Each save binds one record into an INSERT OR
 * REPLACE statement with three placeholders and runs it in its own transaction; on an error it
 * rolls back and rethrows. Loading returns every row without a filter.
 */
package com.meltavex.meltavex2.persistence.dao;

import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYPredictionNormalize;
import com.meltavex.meltavex2.persistence.dao.mapper.BYPredictionNormalizeRowMapper;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * DAO used to access by_prediction_normalize table in database.
 */
public class BYPredictionNormalizeDAO extends BYDAOAbstract {

    private final SQLiteStatement insertStatementPredictionNormalize;

    public BYPredictionNormalizeDAO(SQLiteDatabase db) {
        super(db);

        // The statement is compiled once in the constructor and reused by every save.
        insertStatementPredictionNormalize =
                db.compileStatement("INSERT OR REPLACE INTO by_prediction_normalize VALUES (?,?,?)");
    }

    /**
     * The method is declared throws Exception, so callers must handle the rethrown failure.
     */
    public void savePredictionNormalize(BYPredictionNormalize predictionNormalize) throws Exception {
        BYPredictionNormalizeRowMapper mapper = new BYPredictionNormalizeRowMapper();
        database.beginTransaction();
        try {
            mapper.bindDataToStatement(predictionNormalize, insertStatementPredictionNormalize);
            insertStatementPredictionNormalize.executeInsert();

            // This marks the single insert for commit; if binding or the insert throws,
            // endTransaction rolls it back instead.
            database.setTransactionSuccessful();
        } catch (Exception exc) {
            BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e, "Couldn't save predictionFeature" + ExceptionUtils.getStackTrace(exc));
            throw exc;
        } finally {
            database.endTransaction();
        }
    }

    private static final String SELECT_PREDICTION_NORMALIZE = "SELECT * FROM by_prediction_normalize";

    public List<BYPredictionNormalize> loadPredictionNormalizes() {
        // Each stored row becomes one BYPredictionNormalize through the mapper.
        return this.loadEntities(SELECT_PREDICTION_NORMALIZE, null, new BYPredictionNormalizeRowMapper());
    }
}
