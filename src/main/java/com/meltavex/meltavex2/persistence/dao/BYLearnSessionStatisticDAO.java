package com.meltavex.meltavex2.persistence.dao;

import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYLearnSessionStatistic;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Access to by_learn_session_statistic. A session's statistic is saved again after every answer
 * and after the rating, so the insert replaces the row with the same session uuid.
 */
public class BYLearnSessionStatisticDAO extends BYDAOAbstract {

    private final SQLiteStatement insertStatementLearnSessionStatistic;

    public BYLearnSessionStatisticDAO(SQLiteDatabase database) {
        super(database);
        insertStatementLearnSessionStatistic = database.compileStatement("INSERT OR REPLACE INTO by_learn_session_statistic " +
                "(learn_session_id, start_time, duration, start_target, end_target, learn_method, variant, rating) " +
                "VALUES (?,?,?,?,?,?,?,?)");
    }

    public void saveLearnSessionStatistic(BYLearnSessionStatistic statistic) {
        database.beginTransaction();
        try {
            insertStatementLearnSessionStatistic.bindString(1, statistic.getUuid());
            insertStatementLearnSessionStatistic.bindLong(2, statistic.getStart());
            insertStatementLearnSessionStatistic.bindLong(3, statistic.getDuration());
            insertStatementLearnSessionStatistic.bindDouble(4, statistic.getStartTarget());
            insertStatementLearnSessionStatistic.bindDouble(5, statistic.getEndTarget());
            insertStatementLearnSessionStatistic.bindLong(6, statistic.getLearnMethodId());
            insertStatementLearnSessionStatistic.bindLong(7, statistic.getVariantId());
            insertStatementLearnSessionStatistic.bindLong(8, statistic.getRating());
            insertStatementLearnSessionStatistic.executeInsert();
            database.setTransactionSuccessful();
        } catch (Exception e) {
            BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e,
                    "Couldn't save learn session statistic " + ExceptionUtils.getStackTrace(e));
            throw e;
        } finally {
            database.endTransaction();
        }
    }
}
