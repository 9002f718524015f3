/*
 * Saves, loads and exports rows of by_prediction_feature. Saves reuse one INSERT OR REPLACE
 * statement that the constructor compiles, and each call runs in a transaction, so a batch is
 * stored completely or not at all. Loading returns features keyed by filecard id. The sync export
 * first copies each linked filecard's cloud id into card_cloudID, then streams card_cloudID and
 * last_modified through the inherited writer.
 */
package com.meltavex.meltavex2.persistence.dao;

import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYFilecardRepresentation;
import com.meltavex.meltavex2.model.BYPredictionFeature;
import com.meltavex.meltavex2.persistence.dao.mapper.BYPredictionFeatureRowMapper;
import com.google.common.base.Joiner;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * DAO used to access by_prediction_feature table in database.
 */
public class BYPredictionFeatureDAO extends BYDAOAbstract {

    private static final String TAG = "BYPredictionFeatureDAO";

    private final SQLiteStatement insertStatementPredictionFeature;

    public BYPredictionFeatureDAO(SQLiteDatabase db) {
        super(db);

        // The statement is compiled once and shared by every save on this instance. It takes ten
        // values per row, and a row that conflicts on a unique key replaces the stored row instead
        // of failing.
        insertStatementPredictionFeature =
                db.compileStatement("INSERT OR REPLACE INTO by_prediction_feature VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
    }

    public void savePredictionFeature(BYPredictionFeature predictionFeature) {
        // The single feature is wrapped in a one-element array so it goes through the same
        // transactional batch path.
        this.savePredictionFeatures(new BYPredictionFeature[]{predictionFeature});
    }

    public void savePredictionFeatures(BYPredictionFeature[] predictionFeatures) {
        BYPredictionFeatureRowMapper mapper = new BYPredictionFeatureRowMapper();
        database.beginTransaction();
        try {
            for (BYPredictionFeature predictionFeature : predictionFeatures) {
                mapper.bindDataToStatement(predictionFeature, insertStatementPredictionFeature);
                insertStatementPredictionFeature.executeInsert();
            }
            // This line is reached only when every insert succeeded. Without it, endTransaction in
            // the finally block rolls back the whole batch, including rows that were already
            // inserted.
            database.setTransactionSuccessful();
        } catch (Exception exc) {

            BYLogger.log(TAG, BYLogSettings.Module.DAO, BYLogSettings.Level.e, "Couldn't save predictionFeature " + ExceptionUtils.getStackTrace(exc));
            throw exc;

        } finally {
            database.endTransaction();
        }
    }

    private static final String SELECT_PREDICTION_FEATURES = "SELECT * FROM by_prediction_feature";

    public Map<Long, BYPredictionFeature> loadPredictionFeatures(List<BYFilecardRepresentation> filecards) {
        // Joiner builds the IN list from each element's toString value, so those strings must be
        // usable as filecard ids in SQL.
        String whereClause = " WHERE fk_filecardID in (" + Joiner.on(',').join(filecards) + ")";
        List<BYPredictionFeature> predictionFeatures = this.loadEntities(SELECT_PREDICTION_FEATURES + whereClause, null, new BYPredictionFeatureRowMapper());
        Map<Long, BYPredictionFeature> map = new HashMap<>();
        for (BYPredictionFeature predictionFeature : predictionFeatures) {
            // The map is keyed by filecard id; if two rows share an id, the row read later
            // replaces the earlier one.
            map.put(predictionFeature.getFilecardId(), predictionFeature);
        }
        return map;
    }

    private static final String SELECT_PREDICTION_FEATURE_FOR_SYNC = "SELECT card_cloudID, last_modified FROM by_prediction_feature";
    /**
     * The EXISTS guard restricts the update to rows whose filecard has a non-empty cloud id; all
     * other rows keep their current card_cloudID.
     */
    private static final String UPDATE_CLOUD_ID = "UPDATE by_prediction_feature SET card_cloudID = (" +
            "SELECT f.filecard_cloud_id FROM by_filecard f " +
            " WHERE fk_filecardID = f.filecard_id AND f.filecard_cloud_id IS NOT NULL) " +
            " WHERE EXISTS (SELECT f.filecard_cloud_id FROM by_filecard f " +
            " WHERE fk_filecardID = f.filecard_id AND ifnull(f.filecard_cloud_id,'')!='' )";

    private void updateFilecardCloudID() {
        SQLiteStatement updateCloudId = null;
        database.beginTransaction();
        try {
            updateCloudId = database.compileStatement(UPDATE_CLOUD_ID);
            updateCloudId.execute();
            database.setTransactionSuccessful();
        } catch (Exception exc) {
            BYLogger.log(TAG, BYLogSettings.Module.DAO, BYLogSettings.Level.e, "Couldn't update predictionFeatures " + ExceptionUtils.getStackTrace(exc));
            throw exc;
        } finally {
            if (updateCloudId != null) {
                updateCloudId.close();
            }
            database.endTransaction();
        }
    }

    public void getPredictionFeatureForSync(OutputStream outputStream) throws Exception {
        // The cloud id update runs before the export so the card_cloudID values written out match
        // the current by_filecard table.
        this.updateFilecardCloudID();
        String[] columnNames = {"predictionFeature", "card_ref", "lastChanged"};
        writeFieldsForSyncToOutputStream(outputStream, SELECT_PREDICTION_FEATURE_FOR_SYNC, columnNames);
    }
}
