package com.meltavex.meltavex2.persistence.dao;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.util.BYInstallationIDUtil;
import com.meltavex.meltavex2.model.BYLearnHistory;
import com.meltavex.meltavex2.persistence.dao.mapper.BYLearnHistoryRowMapper;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Access to by_learn_history: one row per day, learn method, installation and exam reference,
 * holding the time spent and the answers given that day. An exam reference of 0 (or NULL) marks
 * the plain history of a day; exam runs keep a second row with the lesson's exam reference.
 */
public class BYLearnHistoryDAO extends BYDAOAbstract {

    private static final String SQL_SELECT_LEARN_HISTORY = "SELECT * FROM by_learn_history";

    public BYLearnHistoryDAO(SQLiteDatabase database) {
        super(database);
    }

    /**
     * Loads this installation's history of the day for the learn method and exam reference, or
     * null when there is none yet.
     */
    public BYLearnHistory loadLocalLearnHistory(long date, int learnMethodId, long examRef) {
        return loadEntity(SQL_SELECT_LEARN_HISTORY +
                        " WHERE date = ? AND fk_learn_method_id = ? AND hardwareID = ? AND IFNULL(exam_ref, 0) = CAST(? AS INTEGER)",
                new String[]{"" + date, "" + learnMethodId,
                        BYInstallationIDUtil.getInstallationID(MeltaVex2.applicationContext), "" + examRef},
                new BYLearnHistoryRowMapper());
    }

    /**
     * Loads the plain day histories of all installations for the learn method, oldest first. The
     * exam rows are left out, since their time is also counted in the plain row of the day.
     */
    public List<BYLearnHistory> loadLearnHistoriesList(int learnMethodId) {
        return loadEntities(SQL_SELECT_LEARN_HISTORY +
                        " WHERE fk_learn_method_id = ? AND IFNULL(exam_ref, 0) = 0 ORDER BY date",
                new String[]{"" + learnMethodId}, new BYLearnHistoryRowMapper());
    }

    public void saveLearnHistory(BYLearnHistory learnHistory) {
        Long id = saveEntity("by_learn_history", learnHistory, new BYLearnHistoryRowMapper());
        if (id != null) {
            learnHistory.setLearnHistoryId(id);
        }
    }

    public void updateLearnHistory(BYLearnHistory learnHistory) {
        updateEntity("by_learn_history", learnHistory, new BYLearnHistoryRowMapper(),
                "learn_history_id = ?", new String[]{"" + learnHistory.getLearnHistoryId()});
    }
}
