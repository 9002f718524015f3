/*
 * Stores per-card user data, namely a favourite flag plus changed, last_modified and deleted
 * markers, in by_filecard_user_data, looked up by fk_filecard_id. Data arriving from sync has its
 * cloud card ids translated to local ids and is then written with a precompiled INSERT OR REPLACE
 * inside a transaction. A local favourite toggle loads or creates the row, then updates it with
 * changed set, so loadFilecardUserDataList(true) returns it for upload.
 * sendFilecardUserDataForSync writes the cloud id and last_modified of rows that already have a
 * cloud id.
 */
package com.meltavex.meltavex2.persistence.dao;

import android.database.Cursor;
import android.util.Log;

import com.meltavex.meltavex2.cloud.BYSynchronizerService;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYFilecardUserData;
import com.meltavex.meltavex2.persistence.dao.mapper.BYFilecardUserDataRowMapper;
import com.meltavex.meltavex2.persistence.dao.mapper.BYMapperCursorToObject;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteStatement;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class BYFilecardUserDataDAO extends BYDAOAbstract {

    private static final String SQL_SELECT_FILECARD_USER_DATA = "SELECT * FROM by_filecard_user_data";

   /**
    * Lists only rows that already carry a cloud id, as pairs of that id and last_modified, for
    * sendFilecardUserDataForSync.
    */
   private static final String SQL_SELECT_FILECARD_USER_DATA_FOR_SYNC = "SELECT fua.filecard_user_data_cloud_Id, fua.last_modified " +
			" FROM by_filecard_user_data fua, by_filecard f " +
			" WHERE fua.fk_filecard_id = f.filecard_id AND fua.filecard_user_data_cloud_Id IS NOT NULL";

    /**
     * Compiled once per DAO and reused by both save methods. Its seven placeholders follow the
     * table's column order, which the row mapper's binding must match. On a uniqueness clash,
     * INSERT OR REPLACE overwrites the existing row.
     */
    private final SQLiteStatement insertStatementFilecardUserData;


    public BYFilecardUserDataDAO(SQLiteDatabase database) {
        super(database);
        insertStatementFilecardUserData = database.
                compileStatement("INSERT OR REPLACE INTO by_filecard_user_data VALUES (?,?,?,?,?,?,?)");
    }

    /**
     * Binds and executes every entry in one transaction. If an exception occurs, the transaction
     * ends without being marked successful, so none of the list's writes are kept; the exception
     * is logged and rethrown.
     */
    public void saveFilecardUserDataList(List<BYFilecardUserData> userDataList) {

        BYFilecardUserDataRowMapper rowMapper = new BYFilecardUserDataRowMapper();

        database.beginTransaction();
        try {
            for(BYFilecardUserData userData: userDataList) {
                rowMapper.bindDataToStatement(userData, insertStatementFilecardUserData);
                Long filecardId = insertStatementFilecardUserData.executeInsert();
                // Only a positive rowid from executeInsert is copied onto the entity as its id.
                if(filecardId != null && filecardId > 0)
                    userData.setUserDataId(filecardId);
            }
            database.setTransactionSuccessful();
        } catch (Exception ex) {

            BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO,
                    BYLogSettings.Level.e, "Couldn't save filecard user data" + ExceptionUtils.getStackTrace(ex));

            throw ex;

        } finally {
            database.endTransaction();
        }
    }

    /**
     * Single-entry form of saveFilecardUserDataList, with the same transaction, logging and
     * rethrow handling.
     */
    public void saveFilecardUserData(BYFilecardUserData userData) {

        BYFilecardUserDataRowMapper rowMapper = new BYFilecardUserDataRowMapper();

        database.beginTransaction();
        try {

                rowMapper.bindDataToStatement(userData, insertStatementFilecardUserData);
                Long filecardId = insertStatementFilecardUserData.executeInsert();
                if(filecardId != null && filecardId > 0)
                    userData.setUserDataId(filecardId);

            database.setTransactionSuccessful();
        } catch (Exception ex) {

            BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO,
                    BYLogSettings.Level.e, "Couldn't save filecard user data" + ExceptionUtils.getStackTrace(ex));

            throw ex;

        } finally {
            database.endTransaction();
        }
    }

    public BYFilecardUserData loadFilecardUserDataForFilecardId(long filecardId) {
        String sql = "SELECT * FROM by_filecard_user_data WHERE fk_filecard_id=?";
        String[] whereArgs = new String[]{filecardId + ""};
        BYMapperCursorToObject<BYFilecardUserData> rowMapper = new BYFilecardUserDataRowMapper();

        return loadEntity(sql, whereArgs, rowMapper);
    }

    /**
     * Runs the same query as loadFilecardUserDataForFilecardId. favouriteFilecard checks this
     * result for null to decide whether to create the row first.
     */
    public BYFilecardUserData loadFilecardUserDataForCardId(long filecardId) {

        String sql = "SELECT * FROM by_filecard_user_data WHERE fk_filecard_id=?";
        String[] whereArgs = new String[]{filecardId + ""};
        BYMapperCursorToObject<BYFilecardUserData> rowMapper = new BYFilecardUserDataRowMapper();
        return loadEntity(sql, whereArgs, rowMapper);
    }

    private List<BYFilecardUserData> loadFilecardUserDataList() {
        BYMapperCursorToObject<BYFilecardUserData> rowMapper = new BYFilecardUserDataRowMapper();
        return loadEntities(SQL_SELECT_FILECARD_USER_DATA, null, rowMapper);
    }

	public List<BYFilecardUserData> loadFilecardUserDataList(boolean forSync) {

		if (!forSync) {

			return loadFilecardUserDataList();

		} else {

			// The mapper override reads index 1 as the card's cloud id and index 2 as this row's
			// own cloud id, so this column order must stay. Only rows that are changed and not
			// deleted are returned.
			String SELECT_FILECARD_STATISTICS_FOR_SYNC = "SELECT fk_filecard_id, filecard_cloud_id, fs.filecard_user_data_cloud_id, fs.favourite, " +
					"fs.changed, fs.last_modified, fs.deleted " +
					"FROM by_filecard f, by_filecard_user_data fs " +
					"WHERE f.filecard_id = fs.fk_filecard_id AND fs.changed = 1 AND fs.deleted = 0";

			BYMapperCursorToObject<BYFilecardUserData> mapper = new BYFilecardUserDataRowMapper() {
				@Override
				public BYFilecardUserData createNewEntityFrom(Cursor cursor) {

					BYFilecardUserData filecardUserData = super.createNewEntityFrom(cursor);
					filecardUserData.setFilecardCloudId(cursor.getLong(1));
					filecardUserData.setCloudId(cursor.getLong(2));
					return filecardUserData;
				}
			};

			return loadEntities(SELECT_FILECARD_STATISTICS_FOR_SYNC, null, mapper);
		}
	}

    /**
     * Returns true only when a row exists and its favourite column is 1; a missing row or any
     * other value gives false. SQLite errors are logged under the synchronizer tag and rethrown.
     */
    public boolean loadFavouriteByCardId(long card_id) {

        try {
            Cursor cursor = database.rawQuery("SELECT favourite FROM by_filecard_user_data WHERE fk_filecard_Id = ?",
                    new String[]{"" + card_id});

            boolean isFav = false;
            if (cursor.moveToFirst()) {
                int fav = cursor.getInt(cursor.getColumnIndex("favourite"));
                isFav = fav == 1 ? true : false;
            }

            cursor.close();

            return isFav;

        } catch (SQLiteException e) {

            Log.e(BYSynchronizerService.TAG, "loadFavouriteByCardId: ", e);

            throw e;
        }
    }

	public void sendFilecardUserDataForSync(OutputStream os) throws Exception {

		String[] fields = new String[]{"filecarduserdata", "cloudID", "lastModified"};

		writeFieldsForSyncToOutputStream(os,
				SQL_SELECT_FILECARD_USER_DATA_FOR_SYNC,
				fields);
	}

    /**
     * Updates each entry by its local card id, with one updateEntity call per entry and no
     * transaction opened here. Any exception is logged and not rethrown, and the loop stops at the
     * failing entry, so later entries are not attempted.
     */
    public void updateFilecardUserData(List<BYFilecardUserData> userData) {

        BYFilecardUserDataRowMapper rowMapper = new BYFilecardUserDataRowMapper();

        try {

            for(BYFilecardUserData userDataEntity : userData) {

                updateEntity("by_filecard_user_data", userDataEntity, rowMapper,
                        "fk_filecard_Id = ?", new String[]{"" + userDataEntity.getFilecardId()});
            }

        } catch (Exception ex) {

            BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO,
                    BYLogSettings.Level.e, "Couldn't update filecard user data:" + ExceptionUtils.getStackTrace(ex));
        }
    }

	/**
	 * Updates one entry by card id in its own transaction. Failures are logged and not passed to
	 * the caller, and the transaction then ends without being marked successful.
	 */
	public void updateFilecardUserData(BYFilecardUserData userData) {

		BYFilecardUserDataRowMapper rowMapper = new BYFilecardUserDataRowMapper();

		database.beginTransaction();
		try {

			updateEntity("by_filecard_user_data", userData, rowMapper,
						"fk_filecard_id = ?", new String[]{"" + userData.getFilecardId()});

			database.setTransactionSuccessful();

		} catch (Exception ex) {

			BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO,
					BYLogSettings.Level.e, "Couldn't update filecard user data:" + ExceptionUtils.getStackTrace(ex));

		} finally {
			database.endTransaction();
		}
	}

    /**
     * Maps each entry's card cloud id to a local card id through the given map. Entries whose card
     * is not on this device are logged and removed from the caller's list, so that list must be
     * modifiable. The remaining entries go to saveFilecardUserDataList.
     */
    public void synchronizeFilecardUserData(List<BYFilecardUserData> userData, Map<Long, Long>
			mapCloudIdToFilecardId) {

        // all filecard user data with local & cloud filecard id
        List<BYFilecardUserData> notReferencedUserData = new ArrayList<>();
        for(BYFilecardUserData userDataEntity: userData) {
            Long filecardId = mapCloudIdToFilecardId.get(userDataEntity.getFilecardCloudId());
            if(filecardId != null) {
                userDataEntity.setFilecardId(filecardId);
            } else {
                notReferencedUserData.add(userDataEntity);
                BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO,
                        BYLogSettings.Level.e, "Couldn't find the filecard on the local system.");
            }
        }

        if(!notReferencedUserData.isEmpty())
            userData.removeAll(notReferencedUserData);

        // use own insert transaction logic
        saveFilecardUserDataList(userData);
    }

    /**
     * Ensures a row exists for the card, inserting a blank one first if needed. It then sets
     * favourite, changed and the current time and writes them with the update by card id. The
     * changed flag is what makes loadFilecardUserDataList(true) pick the row up.
     */
    public void favouriteFilecard(long filecardId, boolean isFav) {

        BYFilecardUserData userData = loadFilecardUserDataForCardId(filecardId);
        if(userData == null) {
            userData = new BYFilecardUserData();
            userData.setFilecardId(filecardId);
            // The insert must come first because the update below only changes rows that already
            // exist.
            saveFilecardUserData(userData);
        }

        userData.setFavourite(isFav);
        userData.setChanged(true);
        userData.setLastModified(System.currentTimeMillis());
        updateFilecardUserData(userData);
    }
}
