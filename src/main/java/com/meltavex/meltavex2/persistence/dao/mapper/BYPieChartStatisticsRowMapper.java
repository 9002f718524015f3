package com.meltavex.meltavex2.persistence.dao.mapper;

import android.database.Cursor;

import com.meltavex.meltavex2.logical.learnmethod.BYLearnMethod;
import com.meltavex.meltavex2.model.BYStatisticOverview;

/**
 * Maps the one-row aggregate of the pie chart query: unseen cards, cards in boxes 1 to 6, the
 * target in percent (NULL without cards, read as 0) and the card count.
 */
public class BYPieChartStatisticsRowMapper implements BYMapperCursorToObject<BYStatisticOverview> {

    public static final String COLUMN_UNSEEN = "unseen";
    public static final String COLUMN_BOX_ = "box";
    public static final String COLUMN_TARGET = "target";
    public static final String COLUMN_COUNT = "count";

    @Override
    public BYStatisticOverview createNewEntityFrom(Cursor resultSet) {
        int[] cardsInBoxes = new int[BYLearnMethod.NUMBER_OF_BOXES];
        // Slot i holds box i + 1.
        for (int i = 0; i < cardsInBoxes.length; i++) {
            cardsInBoxes[i] = resultSet.getInt(resultSet.getColumnIndex(COLUMN_BOX_ + (i + 1)));
        }
        return new BYStatisticOverview(
                resultSet.getInt(resultSet.getColumnIndex(COLUMN_UNSEEN)),
                cardsInBoxes,
                resultSet.getDouble(resultSet.getColumnIndex(COLUMN_TARGET)),
                resultSet.getInt(resultSet.getColumnIndex(COLUMN_COUNT)));
    }
}
