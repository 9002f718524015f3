/*
 * Opens an encrypted SQLCipher database through a nested open helper, hands out DAO objects that
 * are built on first use and bound to the current database handle, and migrates the schema one
 * version at a time up to version 36. The constructor loads the native libraries and creates the
 * helper. open then supplies the password, and the helper creates or upgrades the file at that
 * moment. close drops the handle together with every cached DAO, so the next open rebuilds them
 * against the new handle. On a new file the helper builds the schema from inherited SQL arrays. On
 * an older file it walks a switch of per-version steps that rebuild tables, add columns, reset
 * sync markers or delete folders in external storage. The nested helper reaches the application
 * context through a static field shared with the outer class.
 */
package com.meltavex.meltavex2.persistence.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.crypto.CryptoManager;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.logical.learnmethod.BYLearnMethodPrediction;
import com.meltavex.meltavex2.model.BYLongTermMemory;
import com.meltavex.meltavex2.persistence.dao.BYAnswerStatisticsDAO;
import com.meltavex.meltavex2.persistence.dao.BYAnswerStatisticsDetailsDAO;
import com.meltavex.meltavex2.persistence.dao.BYCategoryDAO;
import com.meltavex.meltavex2.persistence.dao.BYEpubConfigDao;
import com.meltavex.meltavex2.persistence.dao.BYFilecardDAO;
import com.meltavex.meltavex2.persistence.dao.BYFilecardLearnMethodDAO;
import com.meltavex.meltavex2.persistence.dao.BYFilecardStatisticsDAO;
import com.meltavex.meltavex2.persistence.dao.BYFilecardUserDataDAO;
import com.meltavex.meltavex2.persistence.dao.BYGlossaryDAO;
import com.meltavex.meltavex2.persistence.dao.BYLearnHistoryDAO;
import com.meltavex.meltavex2.persistence.dao.BYLearnSelectionDAO;
import com.meltavex.meltavex2.persistence.dao.BYLearnSessionStatisticDAO;
import com.meltavex.meltavex2.persistence.dao.BYLessonDAO;
import com.meltavex.meltavex2.persistence.dao.BYLogitFeatureDAO;
import com.meltavex.meltavex2.persistence.dao.BYMediaDAO;
import com.meltavex.meltavex2.persistence.dao.BYPieChartStatisticsDAO;
import com.meltavex.meltavex2.persistence.dao.BYPredictionFeatureDAO;
import com.meltavex.meltavex2.persistence.dao.BYPredictionLessonDAO;
import com.meltavex.meltavex2.persistence.dao.BYPredictionNormalizeDAO;
import com.meltavex.meltavex2.persistence.dao.BYPredictionOffsetDAO;
import com.meltavex.meltavex2.persistence.dao.BYPredictionWeightDAO;
import com.meltavex.meltavex2.persistence.dao.BYSelfRepairDao;
import com.meltavex.meltavex2.persistence.dao.BYSettingsDAO;
import com.meltavex.meltavex2.persistence.dao.BYStatisticsOverviewDAO;
import com.meltavex.meltavex2.persistence.dao.BYTodosDAO;
import com.meltavex.meltavex2.persistence.dao.BYUserDAO;
import com.meltavex.meltavex2.ui.notifications.BYNotificationCenter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Holds one database handle at a time, and each DAO built by a getter keeps the handle it was
 * given at construction, so the DAO fields and database have to change together.
 */
public class BYDataManager extends BYAbstractDatabaseAdapter {

	/**
	 * Static so the static nested helper can reach it; each new BYDataManager overwrites it, so
	 * the helper sees the context of the most recently constructed manager.
	 */
	private static Context context;
	/**
	 * Null before the first open and after close; the getters pass its current value to DAO
	 * constructors without checking it, except getUserDAO.
	 */
	private SQLiteDatabase database;
	private BYUserDAO userDAO;
	private BYCategoryDAO categoryDAO;
	private BYLessonDAO lessonDAO;
	private BYMediaDAO mediaDAO;
	private BYFilecardDAO filecardDAO;
	private BYLearnSelectionDAO learnSelectionDAO;
	private BYSettingsDAO settingsDAO;
	private BYLearnHistoryDAO learnHistoryDAO;
	private BYFilecardStatisticsDAO filecardStatisticsDAO;
	private BYAnswerStatisticsDAO answerStatisticsDAO;
	private BYAnswerStatisticsDetailsDAO answerStatisticsDetailsDAO;
	private BYLearnSessionStatisticDAO learnSessionStatisticDAO;
	private BYFilecardLearnMethodDAO filecardLearnMethodDAO;
	private BYStatisticsOverviewDAO statisticsOverviewDAO;
	private BYTodosDAO todosDAO;
	private BYSelfRepairDao selfRepairDAO;
	private BYGlossaryDAO glossaryDAO;
	private BYEpubConfigDao epubConfigDao;
	private BYPredictionFeatureDAO predictionFeatureDAO;
	private BYPredictionLessonDAO predictionLessonDAO;
	private BYPredictionNormalizeDAO predictionNormalizeDAO;
	private BYPredictionOffsetDAO predictionOffsetDAO;
	private BYPredictionWeightDAO predictionWeightDAO;
	private BYLogitFeatureDAO logitFeatureDAO;
	private BYFilecardUserDataDAO filecardUserDataDAO;
	/**
	 * Created once per manager with a file name and target version; the helper chooses between
	 * onCreate and onUpgrade on the first getWritableDatabase call.
	 */
	private BYDBHelper dbHelper;
	private BYPieChartStatisticsDAO pieChartStatisticsDAO;

	public BYDataManager(Context context) {
		// The SQLCipher native libraries must be loaded before the helper touches the encrypted
		// file, which is why this runs before the helper is built.
		SQLiteDatabase.loadLibs(context);
		// Version 36 is the target: a file stored at version 33 runs switch cases 33, 34 and 35
		// once each, in that order, while a missing file goes through onCreate instead.
		dbHelper = new BYDBHelper(context, "bydatabase.db", null, 36);
		BYDataManager.context = context;
	}

	/**
	 * Escapes single quotes so the value can be used inside a quoted SQL literal.
	 */
	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Open or Create the Database in default mode
	 *
	 * @throws Exception
	 */
	@Override
	public void open() throws Exception {
		// Delegates to open(String), so both overloads share the same keying, logging and error
		// wrapping.
		this.open("");
	}

	/**
	 * @param password Database Password
	 */
	@Override
	public void open(String password) throws Exception {
		try {
			// Opens or creates the file with the password; on the first call this also triggers
			// onCreate or onUpgrade, so the migrations run inside this line.
			database = dbHelper.getWritableDatabase(password);
			database.execSQL("PRAGMA key = '" + escapeSqlLiteral(password) + "'");
			BYLogger.log(getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.d, database.toString());
		} catch (SQLException e) {
			BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.e,
					"Can't open a read- & writeable database!");
			throw new Exception(e);
		}
	}

	/**
	 * Closes the Database and clears the cached DAO references
	 */
	@Override
	public void close() {
		// Every DAO cache is cleared, so a reopen builds them on the new database object.
		if (this.database != null && this.database.isOpen()) {
			// The caches are cleared only when an open handle is present, so calling close on a
			// manager that is already closed or was never opened changes nothing, including DAOs
			// built earlier against a null database.
			this.database.close();
			// Setting the handle to null makes openDbIfNull and getUserDAO treat the manager as
			// closed.
			this.database = null;
			this.categoryDAO = null;
			this.filecardDAO = null;
			this.lessonDAO = null;
			this.mediaDAO = null;
			this.userDAO = null;
			this.learnSelectionDAO = null;
			this.settingsDAO = null;
			this.filecardUserDataDAO = null;
			this.learnHistoryDAO = null;
			this.filecardStatisticsDAO = null;
			this.answerStatisticsDAO = null;
			this.answerStatisticsDetailsDAO = null;
			this.learnSessionStatisticDAO = null;
			this.filecardLearnMethodDAO = null;
			this.statisticsOverviewDAO = null;
			this.todosDAO = null;
			this.selfRepairDAO = null;
			this.glossaryDAO = null;
			this.epubConfigDao = null;
			this.predictionFeatureDAO = null;
			this.predictionLessonDAO = null;
			this.predictionNormalizeDAO = null;
			this.predictionOffsetDAO = null;
			this.predictionWeightDAO = null;
			this.logitFeatureDAO = null;
			this.pieChartStatisticsDAO = null;
		}
	}

	/**
	 * Opens the Database if needed and runs the upgrade routine from version 1 to 1
	 */
	@Override
	public void reset() {
		// onUpgrade executes SQL on the handle it is given, so a handle has to exist first; if
		// opening fails this only logs, and onUpgrade then receives null.
		this.openDbIfNull();
		// With oldVersion equal to newVersion the migration loop runs zero times, so this call
		// logs and reinitialises the notification service but changes no table.
		dbHelper.onUpgrade(this.database, 1, 1);
	}

	/**
	 * Opens the Database if it is not open
	 */
	private void openDbIfNull() {
		// Covers both a manager that was never opened (null) and a handle that was closed
		// elsewhere (isOpen false).
		if (this.database == null || !this.database.isOpen()) {
			BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.w,
					"Tried to access a closed database - use open() before accessing! Opening database now...");
			try {
				// Goes through the no-argument open, not through a password given earlier to
				// open(String).
				this.open();
			} catch (Exception e) {
				// The failure is logged and not rethrown, so callers go on with database still
				// null or closed.
				BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.e,
						"Couldn't open database" + ExceptionUtils.getStackTrace(e));
			}
		}
	}

	/**
	 * Each getter builds its DAO on the first call and returns the cached instance after that; the
	 * instance keeps the database value of that moment, so a DAO requested while database is null
	 * stays bound to null until a close of an open handle clears the cache.
	 */
	public BYCategoryDAO getCategoryDAO() {
		if (this.categoryDAO == null) {
			this.categoryDAO = new BYCategoryDAO(this.database);
		}
		return categoryDAO;
	}

	public BYFilecardDAO getFilecardDAO() {
		if (this.filecardDAO == null) {
			this.filecardDAO = new BYFilecardDAO(this.database);
		}
		return filecardDAO;
	}

	public BYFilecardLearnMethodDAO getFilecardLearnMethodDAO() {
		if (this.filecardLearnMethodDAO == null) {
			this.filecardLearnMethodDAO = new BYFilecardLearnMethodDAO(this.database);
		}
		return filecardLearnMethodDAO;
	}

	public BYStatisticsOverviewDAO getStatisticsOverviewDAO() {
		if (this.statisticsOverviewDAO == null) {
			this.statisticsOverviewDAO = new BYStatisticsOverviewDAO(this.database);
		}
		return statisticsOverviewDAO;
	}

	public BYPieChartStatisticsDAO getPieChartStatisticsDAO() {
		if (this.pieChartStatisticsDAO == null) {
			this.pieChartStatisticsDAO = new BYPieChartStatisticsDAO(this.database);
		}
		return pieChartStatisticsDAO;
	}

	public BYLessonDAO getLessonDAO() {
		if (this.lessonDAO == null) {
			this.lessonDAO = new BYLessonDAO(this.database);
		}
		return lessonDAO;
	}

	public BYMediaDAO getMediaDAO() {
		if (this.mediaDAO == null) {
			this.mediaDAO = new BYMediaDAO(this.database);
		}
		return mediaDAO;
	}

	/**
	 * Unlike the other getters, this one builds nothing while database is null and returns null,
	 * so callers have to handle a null result before open.
	 */
	public BYUserDAO getUserDAO() {
		if (this.userDAO == null) {
			if (this.database != null) {
				this.userDAO = new BYUserDAO(this.database);
			}
		}
		return this.userDAO;
	}

	public BYLearnSelectionDAO getLearnSelectionDAO() {
		if (this.learnSelectionDAO == null) {
			this.learnSelectionDAO = new BYLearnSelectionDAO(this.database);
		}
		return this.learnSelectionDAO;
	}

	public BYSettingsDAO getSettingsDAO() {
		if (this.settingsDAO == null) {
			this.settingsDAO = new BYSettingsDAO(this.database);
		}
		return settingsDAO;
	}

	public BYLearnHistoryDAO getLearnHistoryDAO() {
		if (this.learnHistoryDAO == null) {
			this.learnHistoryDAO = new BYLearnHistoryDAO(this.database);
		}
		return learnHistoryDAO;
	}

	public BYFilecardStatisticsDAO getFilecardStatisticsDAO() {
		if (this.filecardStatisticsDAO == null) {
			this.filecardStatisticsDAO = new BYFilecardStatisticsDAO(this.database);
		}
		return this.filecardStatisticsDAO;
	}

	public BYAnswerStatisticsDAO getAnswerStatisticsDAO() {
		if (this.answerStatisticsDAO == null) {
			this.answerStatisticsDAO = new BYAnswerStatisticsDAO(this.database);
		}
		return answerStatisticsDAO;
	}

	public BYAnswerStatisticsDetailsDAO getAnswerStatisticsDetailsDAO() {
		if (this.answerStatisticsDetailsDAO == null) {
			this.answerStatisticsDetailsDAO = new BYAnswerStatisticsDetailsDAO(this.database);
		}
		return answerStatisticsDetailsDAO;
	}

	public BYLearnSessionStatisticDAO getLearnSessionStatisticDAO() {
		if (this.learnSessionStatisticDAO == null) {
			this.learnSessionStatisticDAO = new BYLearnSessionStatisticDAO(this.database);
		}
		return learnSessionStatisticDAO;
	}

	public BYTodosDAO getTodosDAO() {
		if (this.todosDAO == null) {
			this.todosDAO = new BYTodosDAO(this.database);
		}
		return this.todosDAO;
	}

	public BYSelfRepairDao getSelfRepairDAO() {
		if (this.selfRepairDAO == null) {
			this.selfRepairDAO = new BYSelfRepairDao(this.database);
		}
		return this.selfRepairDAO;
	}

	public BYGlossaryDAO getGlossaryDAO() {
		if (this.glossaryDAO == null) {
			this.glossaryDAO = new BYGlossaryDAO(this.database);
		}
		return this.glossaryDAO;
	}

	public BYEpubConfigDao getEpubConfigDAO() {
		if (this.epubConfigDao == null) {
			this.epubConfigDao = new BYEpubConfigDao(this.database);
		}
		return epubConfigDao;
	}

	public BYPredictionFeatureDAO getPredictionFeatureDAO() {
		if (this.predictionFeatureDAO == null) {
			this.predictionFeatureDAO = new BYPredictionFeatureDAO(this.database);
		}
		return predictionFeatureDAO;
	}

	public BYPredictionLessonDAO getPredictionLessonDAO() {
		if (this.predictionLessonDAO == null) {
			this.predictionLessonDAO = new BYPredictionLessonDAO(this.database);
		}
		return predictionLessonDAO;
	}

	public BYPredictionNormalizeDAO getPredictionNormalizeDAO() {
		if (this.predictionNormalizeDAO == null) {
			this.predictionNormalizeDAO = new BYPredictionNormalizeDAO(this.database);
		}
		return predictionNormalizeDAO;
	}

	public BYPredictionOffsetDAO getPredictionOffsetDAO() {
		if (this.predictionOffsetDAO == null) {
			this.predictionOffsetDAO = new BYPredictionOffsetDAO(this.database);
		}
		return predictionOffsetDAO;
	}

	public BYPredictionWeightDAO getPredictionWeightDAO() {
		if (this.predictionWeightDAO == null) {
			this.predictionWeightDAO = new BYPredictionWeightDAO(this.database);
		}
		return predictionWeightDAO;
	}

	public BYLogitFeatureDAO getLogitFeatureDAO() {
		if (this.logitFeatureDAO == null) {
			this.logitFeatureDAO = new BYLogitFeatureDAO(this.database);
		}
		return logitFeatureDAO;
	}

	public BYFilecardUserDataDAO getFilecardUserDataDAO() {
		if (this.filecardUserDataDAO == null) {
			this.filecardUserDataDAO = new BYFilecardUserDataDAO(this.database);
		}
		return filecardUserDataDAO;
	}

	/**
	 * Rekey Database.
	 *
	 * @param newPassword : the new password for the Database
	 * @throws Exception
	 */
	@Override
	public void rekey(String newPassword) throws Exception {
		// Does nothing when no open handle exists, and no exception tells the caller that the key
		// was left unchanged.
		if (this.database != null && this.database.isOpen()) {
			try {
				this.database.execSQL("PRAGMA rekey = '" + escapeSqlLiteral(newPassword) + "'");
			} catch (SQLException e) {
				throw new Exception(e);
			}
		}
	}

	public SQLiteDatabase getDatabase() {
		// Returns null before open and after close, and a handle that may be closed otherwise.
		return database;
	}

	/**
	 * Static nested helper, so it reaches the outer class only through the static context field
	 * and not through a manager instance.
	 */
	private static class BYDBHelper extends SQLiteOpenHelper {
		public BYDBHelper(Context context, String name,
						  SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		/**
		 * Called, if no Database exists with the same name.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the file does not exist yet; a new database never passes through
			// onUpgrade, so everything the upgrade steps establish has to come from the arrays and
			// calls here.
			BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.d,
					"onCreate(): Creating Database");
			// Create Schema:
			for (int i = 0; i < SQL_DB_DUMP_SCHEMECREATE.length; i++) {
				// The schema statements run in array order before any insert, so the tables exist
				// by the time the default rows reach them.
				db.execSQL(SQL_DB_DUMP_SCHEMECREATE[i]);
			}

			for (int i = 0; i < SQL_DB_DUMP_INSERTDEFAULTS.length; i++) {
				// The default rows from the second array run after the whole schema is in place.
				db.execSQL(SQL_DB_DUMP_INSERTDEFAULTS[i]);
			}

			// gebe default-SETTINGS MIT (je nach SQL_DEFAULT_OPTIONS)
			for (int i = 0; i < SQL_DEFAULT_OPTIONS.length; i++) {
				// Each SQL_DEFAULT_OPTIONS row is a key and value pair, with index 0 the key and
				// index 1 the value, and each row is stored as one by_option row.
				String key = SQL_DEFAULT_OPTIONS[i][0];
				String value = SQL_DEFAULT_OPTIONS[i][1];
				ContentValues values = new ContentValues();
				values.put("key", key);
				values.put("value", value);
				// insert with ContentValues binds key and value as parameters instead of splicing
				// them into SQL text.
				db.insert("by_option", null, values);
			}
			// The notification service is started with the application-wide context, not with the
			// context passed to the helper.
			BYNotificationCenter.initNotificationService(MeltaVex2.applicationContext);
			// Fills fk_lessonID of each by_answer_statistics row with the lesson of its filecard,
			// the same correlated update the version-32 step runs; SQLite ignores identifier case,
			// so fk_filecardId matches the fk_filecardID column.
			db.execSQL("UPDATE by_answer_statistics SET fk_lessonID = (SELECT fk_lesson_id FROM by_filecard WHERE fk_filecardId = filecard_id);");
			// Both variants are set here because a new database skips onUpgrade, where the steps
			// for versions 32 and 33 set them on upgraded installs.
			BYLearnMethodPrediction.setRandomVariant();
			BYLongTermMemory.setLongTermVariant();
		}


		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.d,
					"onUpgrade(): Altering Database");

			// Each pass applies the step for the current oldVersion and then increments it, so
			// steps run in ascending order and each runs at most once; going from 30 to 36 runs
			// cases 30, 31, 32, 33, 34 and 35.
			while (oldVersion < newVersion) {
				// A version with no case, such as 15, matches nothing, and the increment below
				// simply steps past it.
				switch (oldVersion) {
					case 1:
						// Each step has its own try, so a failing step is logged and the loop
						// still moves on to the next version; statements that ran before the
						// failure inside that step are not undone by this code.
						try {
							addCommercialCategoryColumn(db);
							addAgbCheckedColumn(db);
						} catch (Exception e) {
							BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.e,
									"Could not alter database: " + ExceptionUtils.getStackTrace(e));
						}
						break;
					case 2:
						try {
							resetLastModifiedColumnForAllMedias(db);
						} catch (Exception e) {
							BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.e,
									"Could not alter database: " + ExceptionUtils.getStackTrace(e));
						}
						break;
					case 3:
						try {
							addTwistedFlag(db);
							addIndexOnDatabaseColumns(db);
						} catch (Exception e) {
							BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.e,
									"Could not alter database: " + ExceptionUtils.getStackTrace(e));
						}
						break;
					case 4:
						try {
							deleteLastSyncronizedFlag(db);
							forceNewSync(db);
						} catch (Exception e) {
							BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.e,
									"Could not alter database: " + ExceptionUtils.getStackTrace(e));
						}
						break;
					case 5:
						try {
							// The images have to be read out before the next call rebuilds
							// by_media without its data column; if the copy throws, the catch
							// skips the rest of this case and the blob column stays in place.
							copyImagesFromDbToSDCard(db);
							addLessonFlagToMediaTableAndDeleteDataBlob(db);
							addDeletedFlagToFilecardLearnMethod(db);

							addAlwaysShowCribColumn(db);
						} catch (Exception e) {
							BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.e,
									"Could not alter database: " + ExceptionUtils.getStackTrace(e));
						}
						break;
					case 6:
						try {
							addUserRightTables(db);
						} catch (Exception e) {
							BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.e,
									"Could not alter database: " + ExceptionUtils.getStackTrace(e));
						}
						break;
					case 7:
						try {
							deleteDeviceTable(db);
						} catch (Exception e) {
							BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.e,
									"Could not alter database: " + ExceptionUtils.getStackTrace(e));
						}
						break;
					case 8:
						try {
							setChangedFlags(db);
						} catch (Exception e) {
							BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.e,
									"Could not alter database: " + ExceptionUtils.getStackTrace(e));
						}
						break;
					case 9:
						try {
							setLegalVersionFlag(db);
						} catch (Exception e) {
							BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.e,
									"Could not alter database: " + ExceptionUtils.getStackTrace(e));
						}
						break;
					case 10:
						try {
							setActivationBufferMinimum(db);
							addDeletedFlagsToFCSTAndLearnselection(db);
						} catch (Exception e) {
							BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.e,
									"Could not alter database: " + ExceptionUtils.getStackTrace(e));
						}
						break;
					case 11:
						try {
							addVideoQualitySettings(db);
						} catch (Exception e) {
							BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.e,
									"Could not alter database: " + ExceptionUtils.getStackTrace(e));
						}
						break;
					case 12:
						try {
							addGlossaryTable(db);
						} catch (Exception e) {
							BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.e,
									"Could not alter database: " + ExceptionUtils.getStackTrace(e));
						}
						break;
					case 13:
						try {
							addAnonymousUserFlag(db);
						} catch (Exception e) {
							BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.e,
									"Could not alter database: " + ExceptionUtils.getStackTrace(e));
						}
						break;
					case 14:
						try {
							addFilecardLessonIdAndDeletedIndex(db);
						} catch (Exception e) {
							BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.e,
									"Could not alter database: " + ExceptionUtils.getStackTrace(e));
						}
						break;
					case 16:
						try {
							updateGlossaryTerm(db);
						} catch (Exception e) {
							BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.e,
									"Could not alter database: " + ExceptionUtils.getStackTrace(e));
						}
						break;
					case 17:
						try {
							addExpirationDateToFilecard(db);
						} catch (Exception e) {
							BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.e,
									"Could not alter database: " + ExceptionUtils.getStackTrace(e));
						}
						break;
					case 18:
						try {
							addGlossaryLanguageColumn(db);
						} catch (Exception e) {
							BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.e,
									"Could not alter database: " + ExceptionUtils.getStackTrace(e));
						}
						break;
					case 19:
						try {
							addEpubConfigTable(db);
						} catch (Exception e) {
							BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.e,
									"Could not alter database: " + ExceptionUtils.getStackTrace(e));
						}
						break;
					case 20:
						try {
							deleteEpubDirectory();
						} catch (Exception e) {
							BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.e,
									"Could not alter database: " + ExceptionUtils.getStackTrace(e));
						}
						break;
					case 21:
						try {
							addLearnGroupReferencesToTables(db);
						} catch (Exception e) {
							BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.e,
									"Could not alter database: " + ExceptionUtils.getStackTrace(e));
						}
						break;
					case 22:
						try {
							addDemoLessonFlag(db);
						} catch (Exception e) {
							BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.e,
									"Could not alter database: " + ExceptionUtils.getStackTrace(e));
						}
						break;
					case 23:
						try {
							addNewClozeFileCardTypes(db);
						} catch (Exception e) {
							BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.e,
									"Could not alter database: " + ExceptionUtils.getStackTrace(e));
						}
						break;
					case 24:
						try {
							forceNewSyncDIHK(db);
						} catch (Exception e) {
							BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.e,
									"Could not alter database: " + ExceptionUtils.getStackTrace(e));
						}
						break;
					case 25:
						try {
							deleteEpubDirectory();
						} catch (Exception e) {
							BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.e,
									"Could not alter database: " + ExceptionUtils.getStackTrace(e));
						}
						break;
					case 26:
						try {
							addStatisticsOverviewTable(db);
						} catch (Exception e) {
							BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.e,
									"Could not alter database: " + ExceptionUtils.getStackTrace(e));
						}
						break;
					case 27:
						try {
							addAnswerStatisticsTable(db);
						} catch (Exception e) {
							BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.e,
									"Could not alter database: " + ExceptionUtils.getStackTrace(e));
						}
						break;
					case 28:
						try {
							deleteFilecardEditorDirectory();
						} catch (Exception e) {
							BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.e,
									"Could not alter database: " + ExceptionUtils.getStackTrace(e));
						}
						break;
					case 29:
						try {
							addGameLobbyIdForMediaTable(db);
						} catch (Exception e) {
							BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.e,
									"Could not alter database: " + ExceptionUtils.getStackTrace(e));
						}
						break;
					case 30:
						try {
							addPredictionTables(db);
						} catch (Exception e) {
							BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.e,
									"Could not alter database: " + ExceptionUtils.getStackTrace(e));
						}
						break;
					case 31:
						try {
							introTourNewLearnButton();
						} catch (Exception e) {
							BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.e,
									"Could not alter database: " + ExceptionUtils.getStackTrace(e));
						}
						break;
					case 32:
						try {
							addLessonIdToAnswerStatisticsTable(db);
							// The variant is set after the table rebuild inside the same try, so a
							// failed rebuild also skips setting the variant.
							BYLearnMethodPrediction.setRandomVariant();
						} catch (Exception e) {
							BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.e,
									"Could not alter database: " + ExceptionUtils.getStackTrace(e));
						}
						break;
					case 33:
						try {
							addLearnSessionStatisticTables(db);
							// As in the step before, a failure while creating the tables skips
							// setting the long-term variant.
							BYLongTermMemory.setLongTermVariant();
						} catch (Exception e) {
							BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.e,
									"Could not alter database: " + ExceptionUtils.getStackTrace(e));
						}
						break;
					case 34:
						try {
							clearLearnSession(db);
						} catch (Exception e) {
							BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.e,
									"Could not alter database: " + ExceptionUtils.getStackTrace(e));
						}
						break;
					case 35:
						try {
							// The three calls run in order, and the last one alters
							// by_statistics_overview, which exists only once the version-26 step
							// has run.
							addFilecardUserDataTable(db);
							addFavouriteColumnToFilecardTable(db);
							addFavCardCountToStatisticOverview(db);
						} catch (Exception e) {
							BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DB, BYLogSettings.Level.e,
									"Could not alter database: " + ExceptionUtils.getStackTrace(e));
						}
						break;
				}
				// The increment sits after the switch, so it also runs for versions with no case
				// and for steps that failed.
				oldVersion++;
			}
			// Runs after every upgrade, including one with no steps at all.
			BYNotificationCenter.initNotificationService(MeltaVex2.applicationContext);
		}

		/**
		 * Stores a flag in the application's private shared preferences, named after the package;
		 * it touches no table and needs no database argument.
		 */
		private void introTourNewLearnButton() {
			SharedPreferences pref = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);
			pref.edit().putBoolean("introTourNewLearnButton", true).apply();
		}

		/**
		 * SQLite's ALTER TABLE cannot change constraints, so by_media is rebuilt in four steps
		 * (create, copy, drop, rename) to add lobby_id and widen the unique key to
		 * (media_cloud_id, lobby_id).
		 */
		private void addGameLobbyIdForMediaTable(SQLiteDatabase db) {
			// The copied rows receive a null lobby_id, and SQLite treats nulls as distinct in a
			// UNIQUE index, so existing rows that share a media_cloud_id do not conflict after the
			// copy.
			String tmpTable = "TempTable";
			// 1. Create a new table
			db.execSQL("CREATE TABLE " + tmpTable +
					"(media_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"media_cloud_id INTEGER, " +
					"fk_filecard_id INTEGER, " +
					"fk_lesson_id INTEGER, " +
					"filename TEXT NOT NULL, " +
					"type TEXT NULL DEFAULT NULL, " +
					"original_name TEXT NULL DEFAULT NULL, " +
					"last_modified INTEGER NOT NULL DEFAULT 0, " +
					"changed INTEGER(1) NOT NULL DEFAULT 0, " +
					"deleted INTEGER(1) NOT NULL DEFAULT 0, " +
					// new column
					"lobby_id INTEGER, " +
					"UNIQUE(media_cloud_id, lobby_id), " +
					"FOREIGN KEY(fk_filecard_id) REFERENCES by_filecard(filecard_id),FOREIGN KEY(fk_lesson_id) REFERENCES by_lesson(lesson_id))");
			// 2. copy the data
			db.execSQL("INSERT INTO " + tmpTable + " (media_id,media_cloud_id,fk_filecard_id,fk_lesson_id,filename,type,original_name,last_modified,changed,deleted) " +
					"SELECT media_id,media_cloud_id,fk_filecard_id,fk_lesson_id,filename,type,original_name,last_modified,changed,deleted FROM by_media");
			// 3. remove the old table
			db.execSQL("DROP TABLE by_media");
			// 4. rename the new table
			db.execSQL("ALTER TABLE " + tmpTable + " RENAME TO by_media");
		}

		private void addAnonymousUserFlag(SQLiteDatabase db) {
			// Existing users take the default 0 for the new column.
			db.execSQL("ALTER TABLE by_user ADD COLUMN anonymous INTEGER NOT NULL DEFAULT 0");
		}

		private void addDeletedFlagsToFCSTAndLearnselection(SQLiteDatabase db) {
			// Both tables gain a deleted flag that defaults to 0; by_filecard_statistics is the
			// table recreated by the version-7 step, so this step follows that rebuild.
			db.execSQL("ALTER TABLE by_filecard_statistics ADD COLUMN deleted INTEGER(1) NOT NULL DEFAULT 0");
			db.execSQL("ALTER TABLE by_learn_selection ADD COLUMN deleted INTEGER(1) NOT NULL DEFAULT 0");
		}

		private void addDemoLessonFlag(SQLiteDatabase db) {
			// Existing lessons take is_demo 0 through the column default.
			db.execSQL("ALTER TABLE by_lesson ADD COLUMN is_demo INTEGER(1) NOT NULL DEFAULT 0");
		}

		private void setLegalVersionFlag(SQLiteDatabase db) {
			// Renaming first frees the name by_user, so the CREATE below always builds a new
			// table. Only the five listed columns are copied, with legalVersion 0 for each
			// existing user; any other column of the old table is discarded together with
			// tmp_table_user.
			db.execSQL("ALTER TABLE by_user RENAME TO tmp_table_user");
			// create new user table
			db.execSQL("CREATE TABLE IF NOT EXISTS by_user ("
					+ "user_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "username TEXT NOT NULL, "
					+ "password TEXT NOT NULL, "
					+ "user_cloud_id TEXT NOT NULL, "
					+ "legalVersion INTEGER NOT NULL DEFAULT 0, "
					+ "UNIQUE(username))");
			// insert old data into new user table
			db.execSQL("INSERT INTO by_user (user_id,username,password,user_cloud_id,legalVersion) SELECT user_id,username,password,user_cloud_id,0 FROM tmp_table_user");
			// drop old table
			db.execSQL("DROP TABLE tmp_table_user");
		}

		private void setChangedFlags(SQLiteDatabase db) {
			// With no WHERE clause, every row in these nine tables ends up with changed = 1.
			db.execSQL("UPDATE by_category SET changed = 1 ");
			db.execSQL("UPDATE by_filecard SET changed = 1 ");
			db.execSQL("UPDATE by_filecard_learn_method SET changed = 1 ");
			db.execSQL("UPDATE by_filecard_statistics SET changed = 1 ");
			db.execSQL("UPDATE by_learn_history SET changed = 1 ");
			db.execSQL("UPDATE by_learn_selection SET changed = 1 ");
			db.execSQL("UPDATE by_lesson SET changed = 1 ");
			db.execSQL("UPDATE by_media SET changed = 1 ");
			db.execSQL("UPDATE by_option SET changed = 1 ");
		}

		private void addAnswerStatisticsTable(SQLiteDatabase db) {
			// The table is keyed by a text uuid and links each answer to a filecard and a learn
			// method through foreign keys.
			db.execSQL("CREATE TABLE IF NOT EXISTS by_answer_statistics"
					+ " ("
					+ "uuid TEXT PRIMARY KEY, "
					+ "fk_filecardID INTEGER NOT NULL, "
					+ "right_answer INTEGER NOT NULL, "
					+ "fk_learning_methodID INTEGER NOT NULL, "
					+ "current_box INTEGER NOT NULL, "
					+ "hardwareID TEXT NOT NULL, "
					+ "start_time INTEGER NOT NULL, "
					+ "answer_time INTEGER NOT NULL, "
					+ "FOREIGN KEY(fk_filecardID) REFERENCES by_filecard (filecard_id), "
					+ "FOREIGN KEY(fk_learning_methodID) REFERENCES by_learn_method (learn_method_id)"
					+ ")");
			// The index on fk_filecardID serves lookups of answers per card; IF NOT EXISTS lets
			// the statement run again without error.
			db.execSQL("CREATE INDEX IF NOT EXISTS answer_statistics_index "
					+ "ON by_answer_statistics"
					+ " (fk_filecardID)");

		}

		private void deleteDeviceTable(SQLiteDatabase db) {
			// Dropping the table discards every stored statistics row, and the recreated table
			// starts empty.
			db.execSQL("DROP TABLE by_filecard_statistics");
			db.execSQL("CREATE TABLE IF NOT EXISTS by_filecard_statistics"
					+ " ("
					+ "filecard_statistics_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "fk_filecard_id INTEGER NOT NULL, "
					+ "hardwareID TEXT NOT NULL, "
					+ "right_answered_count INTEGER NOT NULL DEFAULT 0, "
					+ "wrong_answered_count INTEGER NOT NULL DEFAULT 0, "
					+ "last_modified INTEGER NOT NULL DEFAULT 0, "
					+ "changed INTEGER(1) NOT NULL DEFAULT 0, "
					+ "FOREIGN KEY(fk_filecard_id) REFERENCES by_filecard(filecard_id) "
					+ ")");

			// The learn history is dropped and recreated empty; the ON CONFLICT REPLACE clause
			// means a second row with the same method, hardwareID and date replaces the first
			// instead of failing.
			db.execSQL("DROP TABLE by_learn_history");
			db.execSQL("CREATE TABLE IF NOT EXISTS by_learn_history"
					+ " ("
					+ "learn_history_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "fk_learn_method_id INTEGER NOT NULL, "
					+ "hardwareID TEXT NOT NULL, "
					+ "date INTEGER NOT NULL, "
					+ "duration INTEGER NOT NULL, "
					+ "right_answered_count INTEGER NOT NULL, "
					+ "wrong_answered_count INTEGER NOT NULL, "
					+ "filecards_answered INTEGER NOT NULL, "
					+ "factor_of_success REAL NOT NULL, "
					+ "cards_in_box_1 INTEGER NOT NULL, "
					+ "cards_in_box_2 INTEGER NOT NULL, "
					+ "cards_in_box_3 INTEGER NOT NULL, "
					+ "cards_in_box_4 INTEGER NOT NULL, "
					+ "cards_in_box_5 INTEGER NOT NULL, "
					+ "cards_in_box_6 INTEGER NOT NULL, "
					+ "last_modified INTEGER NOT NULL DEFAULT 0, "
					+ "changed INTEGER(1) NOT NULL DEFAULT 0, "
					+ "UNIQUE(fk_learn_method_id, hardwareID, date) ON CONFLICT REPLACE, "
					+ "FOREIGN KEY(fk_learn_method_id) REFERENCES by_learn_method(learn_method_id) "
					+ ")");

			// by_device is dropped last, after both tables that carry hardwareID have been
			// recreated.
			db.execSQL("DROP TABLE by_device");
		}

		private void addDeletedFlagToFilecardLearnMethod(SQLiteDatabase db) {
			// Existing learn method rows take deleted 0 through the column default.
			db.execSQL("ALTER TABLE by_filecard_learn_method ADD COLUMN deleted INTEGER(1) NOT NULL DEFAULT 0");
		}


		private void copyImagesFromDbToSDCard(SQLiteDatabase db) throws Exception {
			Cursor cursor = null;
			try {
				// The query has no filter, so every by_media row is walked and its data blob
				// written out, whatever its type.
				cursor = db.rawQuery("SELECT filename,original_name, data FROM by_media", null);
				while (cursor.moveToNext()) {
					String filename = cursor.getString(cursor.getColumnIndex("filename"));
					String originalName = cursor.getString(cursor.getColumnIndex("original_name"));

					// The file name is the stored filename plus an extension that BYMediaDAO
					// derives from filename and original name.
					String absoluteFileName = filename + BYMediaDAO.getExtensionFromMedia(filename, originalName);

					// Runs once per row and uses the outer class's static context.
					MeltaVex2.initFileSystemDirectory(context);

					File destination = new File(MeltaVex2.fileSystemDirectory + "/" + absoluteFileName);

					// only copy image, if it is not already on the sdcard..
					if (!destination.exists()) {
						// Existing files are left untouched, so running this again after a partial
						// pass writes only the missing files; bytes pass through a buffer into the
						// CryptoManager encrypting stream, so they land on disk encrypted.
						OutputStream mediaOutputStream = CryptoManager.getInstance().createEncryptOutputStream(
								new BufferedOutputStream(new FileOutputStream(destination))
						);
						try {
							mediaOutputStream.write(cursor.getBlob(cursor
									.getColumnIndex("data")));
							mediaOutputStream.flush();
						} finally {
							// Closing in finally releases the file even when write or flush
							// throws.
							mediaOutputStream.close();
						}
					}
				}
			} catch (Exception e) {
				// Rethrows unchanged, and the finally block still closes the cursor on both paths.
				throw e;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		/**
		 * Uses the rename, create, copy and drop sequence. The new table has no data column, so
		 * the blobs disappear with tmp_table_media, and fk_lesson_id is not in the copied column
		 * list, so it is null for every existing row.
		 */
		private void addLessonFlagToMediaTableAndDeleteDataBlob(SQLiteDatabase db) {
			// rename old table temporarily
			db.execSQL("ALTER TABLE by_media RENAME TO tmp_table_media");
			// create new (smaller) media table
			db.execSQL("CREATE TABLE IF NOT EXISTS by_media ("
					+ "media_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "media_cloud_id INTEGER, "
					+ "fk_filecard_id INTEGER, "
					+ "fk_lesson_id INTEGER, "
					+ "filename TEXT NOT NULL, "
					+ "type TEXT NULL DEFAULT NULL, "
					+ "original_name TEXT NULL DEFAULT NULL, "
					+ "last_modified INTEGER NOT NULL DEFAULT 0, "
					+ "changed INTEGER(1) NOT NULL DEFAULT 0, "
					+ "deleted INTEGER(1) NOT NULL DEFAULT 0, "
					+ "UNIQUE(media_cloud_id), "
					+ "FOREIGN KEY(fk_filecard_id) REFERENCES by_filecard(filecard_id)," +
					"FOREIGN KEY(fk_lesson_id) REFERENCES by_lesson(lesson_id)" +
					")");
			// insert old data into new (smaller) media table
			db.execSQL("INSERT INTO by_media (media_id,media_cloud_id,fk_filecard_id,filename,type,original_name,last_modified,changed,deleted) " +
					"SELECT media_id,media_cloud_id,fk_filecard_id,filename,type,original_name,last_modified,changed,deleted FROM tmp_table_media");
			// drop old media table
			db.execSQL("DROP TABLE tmp_table_media");
		}

		private void forceNewSync(SQLiteDatabase db) {
			// Sets last_modified to 0 on every filecard.
			db.execSQL("UPDATE by_filecard SET last_modified = 0");
			// In case 4, deleteLastSyncronizedFlag runs first and removes the last_synchronized
			// row, so on that path this UPDATE matches no row.
			db.execSQL("UPDATE by_option SET value = 0 WHERE key = 'last_synchronized'");
			// A plain INSERT of the force-sync option; addStatisticsOverviewTable runs the same
			// insert.
			db.execSQL("INSERT INTO by_option (key,value) VALUES ('default_force_new_sync','1')");
		}

		private void deleteLastSyncronizedFlag(SQLiteDatabase db) {
			// Deletes every by_option row whose key is last_synchronized.
			db.execSQL("DELETE FROM by_option WHERE key = 'last_synchronized'");
		}

		private void addTwistedFlag(SQLiteDatabase db) {
			// Adds one option row with value "1" through bound ContentValues.
			ContentValues values = new ContentValues();
			values.put("key", "twist_question_answer");
			values.put("value", "1");
			db.insert("by_option", null, values);
		}

		private void addIndexOnDatabaseColumns(SQLiteDatabase db) {
			// Has no IF NOT EXISTS, so on a database that already has these indexes the statement
			// throws, and the catch in onUpgrade logs it.
			db.execSQL("CREATE INDEX filecard_index ON by_filecard (filecard_id,fk_lesson_id,deleted);");
			db.execSQL("CREATE INDEX lesson_index ON by_lesson (fk_lesson_id);");
			db.execSQL("CREATE INDEX learnmethod_index ON by_filecard_learn_method (fk_filecard_id,fk_learn_method_id);");
		}

		private void addFilecardLessonIdAndDeletedIndex(SQLiteDatabase db) {
			// These indexes are also created without IF NOT EXISTS, and
			// filecard_lesson_deleted_index leads with fk_lesson_id, while the version-3
			// filecard_index leads with filecard_id.
			db.execSQL("CREATE INDEX filecard_lesson_deleted_index ON by_filecard (fk_lesson_id, deleted);");
			db.execSQL("CREATE INDEX lesson_category_deleted_index ON by_lesson (fk_category_id,fk_lesson_id,deleted);");
		}

		private void resetLastModifiedColumnForAllMedias(SQLiteDatabase db) {
			// Sets last_modified to 0 on every media row.
			db.execSQL("UPDATE by_media SET last_modified = 0");
		}

		private void addCommercialCategoryColumn(SQLiteDatabase db) {
			// Existing categories take commercial_category 0.
			db.execSQL(
					"ALTER TABLE by_category ADD COLUMN commercial_category INTEGER(1) NOT NULL DEFAULT 0");
		}

		private void addAgbCheckedColumn(SQLiteDatabase db) {
			// Existing users take agbchecked 0.
			db.execSQL(
					"ALTER TABLE by_user ADD COLUMN agbchecked INTEGER(1) NOT NULL DEFAULT 0");
		}

		private void addAlwaysShowCribColumn(SQLiteDatabase db) {
			// Adds the always_show_crib option with value "0".
			ContentValues values = new ContentValues();
			values.put("key", "always_show_crib");
			values.put("value", "0");
			db.insert("by_option", null, values);
		}

		/**
		 * Creates two tables; the composite key (feature_id, fk_authority) of by_feature lets the
		 * same feature_id appear once under each authority.
		 */
		private void addUserRightTables(SQLiteDatabase db) {
			// create new authority table
			db.execSQL("CREATE TABLE IF NOT EXISTS by_authority ("
					+ "authority TEXT PRIMARY KEY, "
					+ "expirationDate INTEGER )");
			// create new feature table
			db.execSQL("CREATE TABLE IF NOT EXISTS by_feature ("
					+ "feature_id INTEGER NOT NULL, "
					+ "featureCode TEXT NOT NULL, "
					+ "fk_authority TEXT NOT NULL, "
					+ "FOREIGN KEY(fk_authority) REFERENCES by_authority(authority),"
					+ "PRIMARY KEY (feature_id, fk_authority))");
		}

		/**
		 * The order matters here. The two literal last_learned forms are turned into 0 first, so
		 * the aggregate counts those cards as unseen. Counted rows are inserted before the
		 * zero-filled cross-join rows, so the counted rows take the unique key. Lessons with
		 * deleted or multimedia set are left out of both inserts.
		 */
		private void addStatisticsOverviewTable(SQLiteDatabase db) {
			//Delete all previous learn methods
			db.execSQL("DELETE FROM by_learn_method");

			//Insert all learn methods we have on the client
			db.execSQL("INSERT INTO by_learn_method (learn_method_id, name) VALUES (0, 'Randommode')");
			// After the DELETE above, these inserts leave by_learn_method with exactly ids 0, 1
			// and 2.
			db.execSQL("INSERT INTO by_learn_method (learn_method_id, name) VALUES (1, 'Longtermmemorymode')");
			// These three ids feed the later CROSS JOIN. For example, lesson 5 with cards only in
			// method 1 gets its counted row (5,1) from the aggregate, and zero rows (5,0) and
			// (5,2) from the cross join; UNIQUE(lesson_id, learn_method_id) makes INSERT OR IGNORE
			// skip the second (5,1).
			db.execSQL("INSERT INTO by_learn_method (learn_method_id, name) VALUES (2, 'Exammode')");

			//Set Last Learned = 0 on those not seen in filecards
			db.execSQL("UPDATE by_filecard_learn_method SET " +
					"last_learned = 0" +
					" WHERE " +
					"last_learned='1970-01-01T01:00:00'" +
					" OR " +
					"last_learned='1970'");

			// create new statistics overview table
			db.execSQL("CREATE TABLE IF NOT EXISTS by_statistics_overview ("
					+ "category_id INTEGER NOT NULL, "
					+ "lesson_parent_id INTEGER NOT NULL DEFAULT 0, "
					+ "lesson_id INTEGER NOT NULL, "
					+ "learn_method_id INTEGER NOT NULL DEFAULT 0, "
					+ "in_selection INTEGER(1) NOT NULL DEFAULT 0, "
					+ "cards_unseen INTEGER UNSIGNED NOT NULL DEFAULT 0, "
					+ "cards_in_box_1 INTEGER UNSIGNED NOT NULL DEFAULT 0, "
					+ "cards_in_box_2 INTEGER UNSIGNED NOT NULL DEFAULT 0, "
					+ "cards_in_box_3 INTEGER UNSIGNED NOT NULL DEFAULT 0, "
					+ "cards_in_box_4 INTEGER UNSIGNED NOT NULL DEFAULT 0, "
					+ "cards_in_box_5 INTEGER UNSIGNED NOT NULL DEFAULT 0, "
					+ "cards_in_box_6 INTEGER UNSIGNED NOT NULL DEFAULT 0, "
					+ "UNIQUE(lesson_id, learn_method_id))");

			//Insert the old data into the new table
			db.execSQL("INSERT OR IGNORE INTO by_statistics_overview ("
					+ "category_id, lesson_parent_id, lesson_id, learn_method_id, in_selection, cards_unseen, "
					+ "cards_in_box_1, cards_in_box_2, cards_in_box_3, cards_in_box_4, cards_in_box_5, cards_in_box_6) "
					+ "SELECT "
					+ "l.fk_category_id, l.fk_lesson_id, l.lesson_id, flm.fk_learn_method_id, 0, count(case when flm.last_learned = 0 then 1 end) as UNSEEN, "
					+ "count(case when flm.current_box = 1 then 1 end) as BOX1, "
					+ "count(case when flm.current_box = 2 then 1 end) as BOX2, "
					+ "count(case when flm.current_box = 3 then 1 end) as BOX3, "
					+ "count(case when flm.current_box = 4 then 1 end) as BOX4, "
					+ "count(case when flm.current_box = 5 then 1 end) as BOX5, "
					+ "count(case when flm.current_box = 6 then 1 end) as BOX6 "
					+ "FROM by_lesson AS l, by_filecard_learn_method AS flm, by_filecard AS f "
					+ "WHERE l.deleted = 0 AND l.multimedia = 0 AND l.lesson_id = f.fk_lesson_id AND f.filecard_id = flm.fk_filecard_id "
					+ "GROUP BY f.fk_lesson_id, flm.fk_learn_method_id");

			//Create Entries for those learning-methods not previously existing in filecards
			db.execSQL("INSERT OR IGNORE INTO by_statistics_overview "
					+ "SELECT fk_category_id, fk_lesson_id, lesson_id, learn_method_id, 0, 0, 0, 0, 0, 0, 0, 0 "
					+ "FROM by_lesson as l "
					+ "CROSS JOIN by_learn_method "
					+ "WHERE l.deleted = 0 AND l.multimedia = 0");

			//Set in_selection = true for all rows that were in the learnselection before
			db.execSQL("UPDATE by_statistics_overview SET in_selection = 1 WHERE (SELECT lesson_id FROM by_learn_selection AS ls, by_learn_selection_lesson AS lsl WHERE lsl.fk_lesson_id = lesson_id AND lsl.fk_learn_selection_id = ls.learn_selection_id " +
					"AND ls.fk_learn_method_id = learn_method_id)");

			// Adds the default_force_new_sync option after the overview table has been filled.
			db.execSQL("INSERT INTO by_option (key,value) VALUES ('default_force_new_sync','1')");
		}


		private void setActivationBufferMinimum(SQLiteDatabase db) {
			// Only raises the value: a stored '3' becomes '5', while '8' fails the comparison and
			// stays; value is stored as text, hence the CAST before comparing.
			db.execSQL("UPDATE by_option"
					+ " SET value='5' WHERE key='activation_buffer_size' "
					+ "AND CAST (value as decimal) < 5;");
		}

		private void addVideoQualitySettings(SQLiteDatabase db) {
			// Adds the video_quality option with value "0".
			ContentValues values = new ContentValues();
			values.put("key", "video_quality");
			values.put("value", "0");
			db.insert("by_option", null, values);
		}

		private void addGlossaryTable(SQLiteDatabase db) {
			// glossary_cloud_id defaults to 0 and is UNIQUE, so at most one row can keep that
			// default value.
			String createGlossaryTable = "CREATE TABLE IF NOT EXISTS by_glossary"
					+ " ("
					+ "glossary_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "glossary_cloud_id INTEGER NOT NULL DEFAULT 0, "
					+ "term TEXT NOT NULL ,"
					+ "definition TEXT NOT NULL ,"
					+ "search_term TEXT NOT NULL ,"
					+ "search_definition TEXT NOT NULL ,"
					+ "last_modified INTEGER NOT NULL DEFAULT 0,"
					+ "language TEXT NOT NULL DEFAULT 'German',"
					+ "UNIQUE(glossary_cloud_id) "
					+ ")";
			db.execSQL(createGlossaryTable);
		}

		private void addGlossaryLanguageColumn(SQLiteDatabase db) {
			// Existing rows take 'German' through the column default.
			String addGlossaryLanguageColumn = "ALTER TABLE by_glossary"
					+ " ADD COLUMN language"
					+ " TEXT NOT NULL DEFAULT 'German'";
			db.execSQL(addGlossaryLanguageColumn);
		}

		/**
		 * Existing filecards take expiration_date 0, and the index below pairs that column with
		 * deleted.
		 */
		private void addExpirationDateToFilecard(SQLiteDatabase db) {
			// add new column
			db.execSQL("ALTER TABLE by_filecard ADD COLUMN expiration_date INTEGER DEFAULT 0;");
			// create index on the expiration date
			db.execSQL("CREATE INDEX filecard_expiration_date_index ON by_filecard (expiration_date, deleted);");
		}

		private void addEpubConfigTable(SQLiteDatabase db) {
			// UNIQUE(fk_media_id) ON CONFLICT REPLACE keeps one config row per media, so inserting
			// a second key for the same media replaces the first row.
			db.execSQL("CREATE TABLE IF NOT EXISTS by_epubconfig"
					+ " ("
					+ "config_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "fk_media_id INTEGER NOT NULL, "
					+ "config_key TEXT NOT NULL, "
					+ "config_value TEXT NOT NULL, "
					+ "FOREIGN KEY(fk_media_id) REFERENCES by_media(media_id)"
					+ ", UNIQUE(fk_media_id) ON CONFLICT REPLACE"
					+ ")");
		}

		/**
		 * Rebuilds the glossary search terms with umlauts replaced.
		 *
		 * @param db
		 */
		private void updateGlossaryTerm(SQLiteDatabase db) {
			// The nested REPLACE calls apply innermost first, so term 'Äpfel über' becomes
			// search_term 'Azzpfel uzzber'; search_term is overwritten on every row and term
			// itself is left unchanged.
			String removeAllSpecialCharacters = "UPDATE by_glossary"
					+ " SET search_term = REPLACE(" +
					" REPLACE(" +
					" REPLACE(" +
					" REPLACE(" +
					" REPLACE(" +
					" REPLACE(" +
					"term, 'Ä', 'Azz'), 'Ö', 'Ozz'), 'Ü', 'Uzz'), 'ä', 'azz'), 'ö', 'ozz'), 'ü','uzz');";

			db.execSQL(removeAllSpecialCharacters);
		}

		private void deleteEpubDirectory() {
			try {
				// Tries the app-specific external directory first; getExternalFilesDir returns
				// null when that storage is unavailable, and the code then falls back to the
				// public external storage root.
				File storePath = MeltaVex2.applicationContext.getExternalFilesDir(null);
				if (storePath == null) {
					storePath = Environment.getExternalStorageDirectory();
				}

				if (storePath != null) {
					File epubFiles = new File(storePath.getAbsolutePath() + "/epub");
					// commons-io deleteDirectory removes the folder with its contents, and an
					// IOException goes to the catch below.
					FileUtils.deleteDirectory(epubFiles);

					File epubFilesZip = new File(storePath.getAbsolutePath() + "/epub.zip");
					if (epubFilesZip.exists()) {
						// The zip file is removed only if it exists, and the boolean result of
						// delete is not checked.
						epubFilesZip.delete();
					}

				} else {
					// The log tag comes from the outer class's static context.
					BYLogger.log(context.getClass().getName(), BYLogSettings.Module.UI, BYLogSettings.Level.w, "No external Storage found");
				}
			} catch (IOException e) {
				// Only IOException is caught here, so other exceptions reach the catch around the
				// case in onUpgrade; this method runs for both version 20 and version 25.
				BYLogger.log(this.getClass().getName(), BYLogSettings.Module.EPUB, BYLogSettings.Level.e,
						"Could not delete the epub-directory: " + ExceptionUtils.getStackTrace(e));
			}
		}

		private void deleteFilecardEditorDirectory() {
			try {
				// Resolves the storage root the same way as deleteEpubDirectory, with the same
				// fallback.
				File storePath = MeltaVex2.applicationContext.getExternalFilesDir(null);
				if (storePath == null) {
					storePath = Environment.getExternalStorageDirectory();
				}
				if (storePath != null) {
					File editorFiles = new File(storePath.getAbsoluteFile() + "/filecardEditor");
					File editorFilesZip = new File(storePath.getAbsolutePath() + "/filecardEditor.zip");
					// Deletes the filecardEditor folder and its contents; the zip next to it is
					// removed only if it exists.
					FileUtils.deleteDirectory(new File(editorFiles.getAbsolutePath()));
					if (editorFilesZip.exists()) {
						editorFilesZip.delete();
					}
				} else {
					BYLogger.log(context.getClass().getName(), BYLogSettings.Module.UI, BYLogSettings.Level.w, "No external Storage found");
				}
			} catch (IOException e) {
				BYLogger.log(this.getClass().getName(), BYLogSettings.Module.EPUB, BYLogSettings.Level.e,
						"Could not delete the editor-directory: " + ExceptionUtils.getStackTrace(e));
			}
		}

		private void addLearnGroupReferencesToTables(SQLiteDatabase db) {
			// Adds two nullable reference columns to by_lesson, and adds examCategory to
			// by_category with default 0.
			db.execSQL("ALTER TABLE by_lesson"
					+ " ADD COLUMN learnGroup_ref INTEGER;");
			db.execSQL("ALTER TABLE by_lesson"
					+ " ADD COLUMN learnGroupExam_ref INTEGER;");
			db.execSQL("ALTER TABLE by_category"
					+ " ADD COLUMN examCategory INTEGER(1) NOT NULL DEFAULT 0;");

			// The new history table adds exam_ref and duration_ms and adds exam_ref to the unique
			// key, which is why the table is rebuilt instead of altered.
			db.execSQL("CREATE TABLE new_learn_history ("
					+ "learn_history_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "fk_learn_method_id INTEGER NOT NULL, "
					+ "hardwareID TEXT NOT NULL, "
					+ "date INTEGER NOT NULL, "
					+ "duration INTEGER NOT NULL, "
					+ "right_answered_count INTEGER NOT NULL, "
					+ "wrong_answered_count INTEGER NOT NULL, "
					+ "filecards_answered INTEGER NOT NULL, "
					+ "factor_of_success REAL NOT NULL, "
					+ "cards_in_box_1 INTEGER NOT NULL, "
					+ "cards_in_box_2 INTEGER NOT NULL, "
					+ "cards_in_box_3 INTEGER NOT NULL, "
					+ "cards_in_box_4 INTEGER NOT NULL, "
					+ "cards_in_box_5 INTEGER NOT NULL, "
					+ "cards_in_box_6 INTEGER NOT NULL, "
					+ "last_modified INTEGER NOT NULL DEFAULT 0, "
					+ "changed INTEGER(1) NOT NULL DEFAULT 0, "
					+ "exam_ref INTEGER, "
					+ "duration_ms INTEGER, "
					+ "UNIQUE(fk_learn_method_id, hardwareID, date, exam_ref) ON CONFLICT REPLACE, "
					+ "FOREIGN KEY(fk_learn_method_id) REFERENCES by_learn_method(learn_method_id) "
					+ ");");

			//copy old history data since now index also exam_ref
			db.execSQL("INSERT INTO new_learn_history SELECT *, 0, duration*1000 FROM by_learn_history;");
			// The copy just above is positional: SELECT * must return the 17 columns in this
			// table's order, which the version-7 layout does. Then 0 fills exam_ref and
			// duration*1000 fills duration_ms, so a duration of 42 becomes 42000. Only after that
			// copy is the old table dropped and the new one renamed into its place.
			db.execSQL("DROP TABLE by_learn_history;");
			db.execSQL("ALTER TABLE new_learn_history RENAME TO by_learn_history;");

			// Adds a nullable exam reference to by_filecard_learn_method, which the index below
			// then covers.
			db.execSQL("ALTER TABLE by_filecard_learn_method"
					+ " ADD COLUMN learnGroupExam_ref INTEGER;");
			// The index columns are ordered deleted, learn method, current box, exam reference.
			db.execSQL("CREATE INDEX IF NOT EXISTS learnmethod_learnhistory_index ON by_filecard_learn_method"
					+ " (deleted, fk_learn_method_id, current_box, learnGroupExam_ref);");
		}

		private void addNewClozeFileCardTypes(SQLiteDatabase db) {
			// Adds three filecard columns; display_type has no default, so existing cards hold
			// null there.
			db.execSQL("ALTER TABLE by_filecard ADD COLUMN display_type TEXT;");
			db.execSQL("ALTER TABLE by_filecard ADD COLUMN casesensitive INTEGER(1) DEFAULT 0;");
			db.execSQL("ALTER TABLE by_filecard ADD COLUMN pretend_possible_answers INTEGER(1) DEFAULT 0;");
			// UNIQUE (uuid, fk_filecard_id) ON CONFLICT REPLACE means inserting the same uuid
			// again for the same card replaces the stored answer row.
			db.execSQL("CREATE TABLE IF NOT EXISTS by_cloze_item ("
					+ "input_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "uuid TEXT NOT NULL, " // The unique uuid from the cloze edit field.
					+ "fk_filecard_id INTEGER NOT NULL, "
					+ "answer TEXT NOT NULL, "
					+ "belongs_to TEXT, " // clozeId for media reference
					+ "order_id BIGINT, " // for absolute position
					+ "FOREIGN KEY(fk_filecard_id) REFERENCES "
					+ "by_filecard(filecard_id), "
					+ "UNIQUE (uuid, fk_filecard_id) " + "ON CONFLICT REPLACE" + ");");
			// Created without IF NOT EXISTS, so it throws if the index already exists.
			db.execSQL("CREATE INDEX cloze_item_index ON by_cloze_item (fk_filecard_id);");
		}

		/**
		 * Forces a new sync when running as the DIHK app.
		 *
		 * @param db
		 */
		private void forceNewSyncDIHK(SQLiteDatabase db) {
			if ("de.campus.online.wb.digitalelernkarten".equals("de.dihk.ihk.aevo")) {
				db.execSQL("INSERT INTO by_option (key,value) VALUES ('default_force_new_sync','1')");
			}
		}

		/**
		 * Creates five tables. The feature and lesson tables allow one row per filecard and per
		 * lesson through their UNIQUE keys, while normalize, offset and weight hold numeric rows
		 * keyed by an integer id.
		 */
		private void addPredictionTables(SQLiteDatabase db) {
			// create prediction tables
			db.execSQL("CREATE TABLE IF NOT EXISTS by_prediction_feature ("
					+   "fk_filecardID INTEGER NOT NULL, "
					+   "card_cloudID INTEGER, "
					+   "box INTEGER NOT NULL, "
					+   "fk_learning_methodID INTEGER NOT NULL, "
					+   "type INTEGER NOT NULL, "
					+   "count INTEGER NOT NULL, "
					+   "right INTEGER NOT NULL, "
					+   "right_in_a_row INTEGER NOT NULL, "
					+   "last_answered INTEGER NOT NULL, "
					+   "last_modified INTEGER NOT NULL, "
					+   "UNIQUE (fk_filecardID), "
					+   "FOREIGN KEY(fk_learning_methodID) REFERENCES by_learn_method (learn_method_id), "
					+   "FOREIGN KEY(fk_filecardID) REFERENCES by_filecard (filecard_id) "
					+ ")");
			db.execSQL("CREATE TABLE IF NOT EXISTS by_prediction_lesson ("
					+   "fk_lessonID INTEGER NOT NULL, "
					+   "lesson_cloudID INTEGER, "
					+   "count INTEGER NOT NULL, "
					+   "right INTEGER NOT NULL, "
					+   "last_modified INTEGER NOT NULL, "
					+   "UNIQUE (fk_lessonID), "
					+   "FOREIGN KEY(fk_lessonID) REFERENCES by_lesson (lesson_id) "
					+ ")");
			db.execSQL("CREATE TABLE IF NOT EXISTS by_prediction_normalize ("
					+   "prediction_normalize_id INTEGER PRIMARY KEY, "
					+   "mean REAL NOT NULL, "
					+   "std REAL NOT NULL "
					+ ")");
			db.execSQL("CREATE TABLE IF NOT EXISTS by_prediction_offset ("
					+   "prediction_offset_id INTEGER PRIMARY KEY, "
					+   "right_answered REAL NOT NULL, "
					+   "wrong_answered REAL NOT NULL "
					+ ")");
			db.execSQL("CREATE TABLE IF NOT EXISTS by_prediction_weight ("
					+   "prediction_weight_id INTEGER PRIMARY KEY, "
					+   "right_answered REAL NOT NULL, "
					+   "wrong_answered REAL NOT NULL "
					+ ")");
		}

		/**
		 * Uses rename, create, copy, update and drop. The old rows are copied with fk_lessonID
		 * null and then filled in: a row with fk_filecardID 7, where filecard 7 has fk_lesson_id
		 * 3, gets 3, and a card id with no filecard row stays NULL. The old table is dropped only
		 * after the update.
		 */
		private void addLessonIdToAnswerStatisticsTable(SQLiteDatabase db) {
			// rename old table temporarily
			db.execSQL("ALTER TABLE by_answer_statistics RENAME TO tmp_table_answer_statistics");
			// create new answer statistics table
			db.execSQL("CREATE TABLE IF NOT EXISTS by_answer_statistics"
					+ " ("
					+ "uuid TEXT PRIMARY KEY, "
					+ "fk_filecardID INTEGER NOT NULL, "
					+ "right_answer INTEGER NOT NULL, "
					+ "fk_learning_methodID INTEGER NOT NULL, "
					+ "current_box INTEGER NOT NULL, "
					+ "hardwareID TEXT NOT NULL, "
					+ "start_time INTEGER NOT NULL, "
					+ "answer_time INTEGER NOT NULL, "
					+ "fk_lessonID INTEGER, "
					+ "FOREIGN KEY(fk_filecardID) REFERENCES by_filecard (filecard_id), "
					+ "FOREIGN KEY(fk_learning_methodID) REFERENCES by_learn_method (learn_method_id), "
					+ "FOREIGN KEY(fk_lessonID) REFERENCES by_lesson (lesson_id)"
					+ ")");
			// insert old data into new table w.o. update
			db.execSQL(
					"INSERT INTO by_answer_statistics"
							+ " ("
							+ "uuid, "
							+ "fk_filecardID, "
							+ "right_answer, "
							+ "fk_learning_methodID, "
							+ "current_box, "
							+ "hardwareID, "
							+ "start_time, "
							+ "answer_time"
							+ ") "
							+ " SELECT "
							+ "uuid, "
							+ "fk_filecardID, "
							+ "right_answer, "
							+ "fk_learning_methodID, "
							+ "current_box, "
							+ "hardwareID, "
							+ "start_time, "
							+ "answer_time "
							+ " FROM tmp_table_answer_statistics");
			// update lesson ids for old data
			db.execSQL("UPDATE by_answer_statistics" +
								   " SET fk_lessonID = (SELECT fk_lesson_id FROM by_filecard WHERE fk_filecardId = filecard_id);");
			// drop old table
			db.execSQL("DROP TABLE tmp_table_answer_statistics");
		}

		/**
		 * The detail table links each answer uuid to a session, and its foreign key names
		 * by_learn_session_statistic, which is created second in this method.
		 */
		private void addLearnSessionStatisticTables(SQLiteDatabase db) {
			// create details table
			db.execSQL("CREATE TABLE IF NOT EXISTS by_answer_statistics_detail"
					+ " ("
					+ "fk_answer_statistic TEXT PRIMARY KEY, "
					+ "target_box INTEGER NOT NULL, "
					+ "first_answered BOOL NOT NULL, "
					+ "fk_learn_session TEXT NOT NULL, "
					+ "FOREIGN KEY(fk_answer_statistic) REFERENCES by_answer_statistics (uuid), "
					+ "FOREIGN KEY(fk_learn_session) REFERENCES by_learn_session_statistic (learn_session_id) "
					+ ")");

			// create session table
			db.execSQL("CREATE TABLE IF NOT EXISTS by_learn_session_statistic"
					+ " ("
					+ "learn_session_id TEXT PRIMARY KEY, "
					+ "start_time INTEGER NOT NULL, "
					+ "duration INTEGER NOT NULL, "
					+ "start_target REAL NOT NULL, "
					+ "end_target REAL NOT NULL, "
					+ "learn_method INTEGER NOT NULL, "
					+ "variant INTEGER NOT NULL, "
					+ "rating INTEGER NOT NULL DEFAULT 0"
					+ ")");
		}

		private void clearLearnSession(SQLiteDatabase db) {
			// Empties both session tables and keeps their structure.
			db.execSQL("DELETE FROM by_learn_session_statistic");
			db.execSQL("DELETE FROM by_answer_statistics_detail");
		}

		private void addFilecardUserDataTable(SQLiteDatabase db) {
			// fk_filecard_id is UNIQUE, so each filecard has at most one user-data row;
			// filecard_user_data_cloud_id has no declared type, which SQLite accepts, storing any
			// value there.
			db.execSQL("CREATE TABLE IF NOT EXISTS by_filecard_user_data"
				+ " (id INTEGER PRIMARY KEY, "
				+ "last_modified INTEGER NOT NULL DEFAULT 0, "
				+ "deleted INTEGER(1) NOT NULL DEFAULT 0, "
				+ "changed INTEGER(1) NOT NULL DEFAULT 0, "
				+ "favourite BOOLEAN NOT NULL, "
				+ "fk_filecard_id Integer UNIQUE, "
				+ "filecard_user_data_cloud_id, FOREIGN KEY("
				+ "fk_filecard_id) REFERENCES "
				+ "by_filecard (" +
				"filecard_id))");
			// IF NOT EXISTS lets the statement run again without error.
			db.execSQL("CREATE INDEX IF NOT EXISTS filecard_user_data_index "
				+ "ON by_filecard_user_data (fk_filecard_id)");
		}

		private void addFavouriteColumnToFilecardTable(SQLiteDatabase db) {
			// Existing filecards take favourite 0.
			db.execSQL("ALTER TABLE by_filecard ADD COLUMN " +
					"favourite INTEGER(1) NOT NULL DEFAULT 0;");
		}

		private void addFavCardCountToStatisticOverview(SQLiteDatabase db) {
			// Alters the table created in the version-26 step, so it relies on that step having
			// run.
			db.execSQL("ALTER TABLE by_statistics_overview ADD COLUMN " +
					"favourite_card_count INTEGER NOT NULL DEFAULT 0;");
		}
	}

}
