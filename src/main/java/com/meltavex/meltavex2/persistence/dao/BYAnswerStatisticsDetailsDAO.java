/*
 * Persists answer statistics detail rows in the by_answer_statistics_detail table of the given
 * SQLCipher database, writing one row per transaction and loading or deleting the whole table.
 * Unlike loadAnswerStatisticsList, rows come back exactly as the mapper builds them, with no
 * filecard id translation.
 */
package com.meltavex.meltavex2.persistence.dao;

import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYAnswerStatisticsDetails;
import com.meltavex.meltavex2.persistence.dao.mapper.BYAnswerStatisticsDetailsRowMapper;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class BYAnswerStatisticsDetailsDAO extends BYDAOAbstract {

	private final SQLiteStatement insertStatementAnswerStatisticsDetails;
	private static final String SELECT_ANSWER_STATISTICS_DETAILS = "SELECT * FROM by_answer_statistics_detail";
	/**
	 * Public, so other classes can run the same full-table delete outside this DAO.
	 */
	public static final String  DELETE_ANSWER_STATSISTICS_DETAILS = "DELETE FROM by_answer_statistics_detail";

	public BYAnswerStatisticsDetailsDAO(SQLiteDatabase database) {
		super(database);
		// Compiled once and reused by every save; with INSERT OR REPLACE and four placeholders, a
		// row clashing with a unique key replaces the stored one.
		this.insertStatementAnswerStatisticsDetails = this.database.compileStatement("INSERT OR REPLACE INTO by_answer_statistics_detail VALUES (?,?,?,?)");
	}

	public void saveAnswerStatisticsDetails(BYAnswerStatisticsDetails answerStatisticsDetails) {
		BYAnswerStatisticsDetailsRowMapper rowmapper = new BYAnswerStatisticsDetailsRowMapper();
		this.database.beginTransaction();
		try {
			rowmapper.bindDataToStatement(answerStatisticsDetails, this.insertStatementAnswerStatisticsDetails);
			this.insertStatementAnswerStatisticsDetails.executeInsert();
			this.database.setTransactionSuccessful();
		}
		catch (Exception ex) {
			BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e, "Couldn't save answerStatisticsDetails "
					+ ExceptionUtils.getStackTrace(ex));
			// Logged then rethrown; endTransaction in finally rolls back the insert because
			// setTransactionSuccessful was never reached.
			throw ex;
		}
		finally {
			this.database.endTransaction();
		}
	}

	public void clearTable() {
		this.database.beginTransaction();
		try {
			// Deletes every detail row at once; on failure the transaction is rolled back, so
			// nothing is removed.
			this.database.execSQL(DELETE_ANSWER_STATSISTICS_DETAILS);
			this.database.setTransactionSuccessful();
		}
		catch (Exception ex) {
			BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e, "Couldn't clear answerStatisticsDetails "
					+ ExceptionUtils.getStackTrace(ex));
			throw ex;
		}
		finally {
			this.database.endTransaction();
		}
	}

	public List<BYAnswerStatisticsDetails> loadAnswerStatisticsDetails() {
		// Reads every detail row without a filter, so no selection arguments are passed.
		return this.loadEntities(SELECT_ANSWER_STATISTICS_DETAILS, null, new BYAnswerStatisticsDetailsRowMapper());
	}
}
