/*
 * Persists and lists rows of by_prediction_weight. Each save binds one weight into an INSERT OR
 * REPLACE statement compiled in the constructor and runs it in its own transaction. Loading
 * returns every row without a filter.
 */
package com.meltavex.meltavex2.persistence.dao;

import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYPredictionWeight;
import com.meltavex.meltavex2.persistence.dao.mapper.BYPredictionWeightRowMapper;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class BYPredictionWeightDAO extends BYDAOAbstract {

    private final SQLiteStatement insertStatementPredictionWeight;

    public BYPredictionWeightDAO(SQLiteDatabase db) {
        super(db);

        // The statement has three placeholders, and one statement object is shared by all saves on
        // this DAO instance.
        insertStatementPredictionWeight =
                db.compileStatement("INSERT OR REPLACE INTO by_prediction_weight VALUES (?,?,?)");
    }

    public void savePredictionWeight(BYPredictionWeight predictionWeight) throws Exception {
        BYPredictionWeightRowMapper mapper = new BYPredictionWeightRowMapper();
        database.beginTransaction();
        try {
            mapper.bindDataToStatement(predictionWeight, insertStatementPredictionWeight);
            insertStatementPredictionWeight.executeInsert();

            // This line runs only after a successful insert; any exception skips it, so
            // endTransaction rolls the insert back.
            database.setTransactionSuccessful();
        } catch (Exception exc) {
            BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e, "Couldn't save predictionWeight " + ExceptionUtils.getStackTrace(exc));
            // The failure is logged with its full stack trace and then rethrown to the caller.
            throw exc;
        } finally {
            database.endTransaction();
        }
    }

    private static final String SELECT_PREDICTION_WEIGHT = "SELECT * FROM by_prediction_weight";

    public List<BYPredictionWeight> loadPredictionWeights() {
        // There is no WHERE clause, so the list holds one entry per stored row.
        return this.loadEntities(SELECT_PREDICTION_WEIGHT, null, new BYPredictionWeightRowMapper());
    }
}
