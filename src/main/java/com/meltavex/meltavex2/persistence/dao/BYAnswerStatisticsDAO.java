/*
 * Persists answer statistics in the by_answer_statistics table of the SQLCipher database given to
 * the constructor, saving one row per call inside its own transaction. Loading maps every row into
 * an object and then swaps each row's local filecard id for that filecard's cloud id.
 */
package com.meltavex.meltavex2.persistence.dao;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYAnswerStatistics;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.persistence.dao.mapper.BYAnswerStatisticsRowMapper;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class BYAnswerStatisticsDAO extends BYDAOAbstract {

	private final SQLiteStatement insertStatementAnswerStatistics;
	private static final String SELECT_ANSWER_STATISTICS = "SELECT * FROM by_answer_statistics";

	public BYAnswerStatisticsDAO(SQLiteDatabase database) {
		super(database);
		// Compiled once and rebound on every save; with INSERT OR REPLACE, a row clashing with a
		// unique or primary key replaces the stored one instead of failing.
		this.insertStatementAnswerStatistics = this.database.compileStatement("INSERT OR REPLACE INTO by_answer_statistics VALUES (?,?,?,?,?,?,?,?,?)");
	}

	public void saveAnswerStatistic(BYAnswerStatistics answerStatistic) {
		BYAnswerStatisticsRowMapper rowmapper = new BYAnswerStatisticsRowMapper();
		this.database.beginTransaction();
		try {
			rowmapper.bindDataToStatement(answerStatistic, this.insertStatementAnswerStatistics);
			this.insertStatementAnswerStatistics.executeInsert();
			this.database.setTransactionSuccessful();
		}
		catch (Exception ex) {
			BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e, "Couldn't save answerStatistics"
					+ ExceptionUtils.getStackTrace(ex));
			// Only unchecked exceptions can reach here, since the method declares none;
			// endTransaction then rolls the insert back because the transaction was never marked
			// successful.
			throw ex;
		}
		finally {
			this.database.endTransaction();
		}
	}

	public void clearAnswerStatisticsTable() {
		this.database.beginTransaction();
		try {
			// All rows go in one transaction, so a failure leaves the table intact before the
			// exception propagates.
			this.database.execSQL("DELETE FROM by_answer_statistics");
			this.database.setTransactionSuccessful();
		}
		catch (Exception ex) {
			BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e, "Couldn't save answerStatistics "
					+ ExceptionUtils.getStackTrace(ex));
			throw ex;
		}
		finally {
			this.database.endTransaction();
		}
	}

	public List<BYAnswerStatistics> loadAnswerStatisticsList() {
		List<BYAnswerStatistics> result = this.loadEntities(SELECT_ANSWER_STATISTICS, null, new BYAnswerStatisticsRowMapper());
		
		// replace local ids with cloudIds
		for(int i=0; i < result.size(); i++) {
			BYFilecard filecard = MeltaVex2.dataManager().getFilecardDAO().loadFilecardForId(result.get(i).getFilecardId());
			result.get(i).setFilecardId(filecard.getCloudId());
		}
		
		return result; 
	}
}
