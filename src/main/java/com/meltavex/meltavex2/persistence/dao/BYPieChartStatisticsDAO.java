/*
 * Loads one aggregate row of box counts and a progress percentage from by_statistics_overview,
 * either for one learn method or for one learn method within one category. Both cases count only
 * rows with in_selection = 1. Each public method builds its full SELECT and passes it to the
 * private overload, which maps the single result row and logs and rethrows any SQLite error.
 */
package com.meltavex.meltavex2.persistence.dao;

import android.util.Log;

import com.meltavex.meltavex2.model.BYStatisticOverview;
import com.meltavex.meltavex2.persistence.dao.mapper.BYPieChartStatisticsRowMapper;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public class BYPieChartStatisticsDAO extends BYDAOAbstract {

    public BYPieChartStatisticsDAO(SQLiteDatabase db) {
        super(db);
    }


    public BYStatisticOverview loadPieChartStatistics(long learnMethodId) {
        // The inner query sums each box and subtracts the unseen sum from box 1, so unseen cards
        // are counted apart from box 1. The outer query weights boxes 1 to 6 by 0.0 to 1.0 and
        // scales the result to a percentage. For example, unseen 2, box1 3 and box6 5 give count
        // 10 and target 5*1.0*100/10 = 50. When no row matches, sum() yields NULL, so every output
        // column is NULL.
        String whereClause = "SELECT unseen, box1, box2, box3, box4, box5, box6, CAST(" +
                "box1*0.0 + box2*0.2 + box3*0.4 + box4*0.6 + box5*0.8 + box6*1.0 " +
                "AS FLOAT)*100 / (unseen + box1 + box2 + box3 + box4 + box5 + box6) AS target, (unseen + box1 + box2 + box3 + box4 + box5 + box6) AS count " +
                "FROM( " +
                "SELECT sum(cards_unseen) AS unseen, sum(cards_in_box_1)-sum(cards_unseen) AS box1, sum(cards_in_box_2) AS box2, sum(cards_in_box_3) AS box3," +
                " sum(cards_in_box_4) AS box4, sum(cards_in_box_5) AS box5, sum(cards_in_box_6) AS box6" +
                " FROM by_statistics_overview WHERE learn_method_id=" + learnMethodId + " AND in_selection = 1)";
        return loadPieChartStatistics(whereClause);
    }

    public BYStatisticOverview loadPieChartStatistics(long learnMethodId, long categoryId) {
        String whereClause = "SELECT unseen, box1, box2, box3, box4, box5, box6, CAST(" +
                "box1*0.0 + box2*0.2 + box3*0.4 + box4*0.6 + box5*0.8 + box6*1.0 " +
                "AS FLOAT) * 100 / (unseen + box1 + box2 + box3 + box4 + box5 + box6) AS target, (unseen + box1 + box2 + box3 + box4 + box5 + box6) AS count " +
                "FROM( " +
                "SELECT sum(cards_unseen) AS unseen, sum(cards_in_box_1)-sum(cards_unseen) AS box1, sum(cards_in_box_2) AS box2, sum(cards_in_box_3) AS box3," +
                " sum(cards_in_box_4) AS box4, sum(cards_in_box_5) AS box5, sum(cards_in_box_6) AS box6" +
                " FROM by_statistics_overview WHERE learn_method_id=" + learnMethodId + " AND category_id=" + categoryId + " AND in_selection = 1)";
        return loadPieChartStatistics(whereClause);
    }

    private BYStatisticOverview loadPieChartStatistics(String query){
        try {
            return this.loadEntity(query, null, new BYPieChartStatisticsRowMapper());
        }
        catch (SQLiteException e){
            // The error is logged under the tag ContentValues and then rethrown, so the caller
            // still receives the failure.
            Log.e("ContentValues", "loadPieChartStatistics: ", e);
            throw e;
        }
    }
}
