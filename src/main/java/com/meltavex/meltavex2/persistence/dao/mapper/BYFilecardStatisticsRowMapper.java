/*
 * Maps per-filecard answer statistics between cursor rows, column maps and a prepared insert
 * statement. Reading and the content-values map both cover the filecard reference, the hardware ID
 * and the right and wrong answer counts, with the inherited BYContentRowMapper helpers handling
 * the remaining fields. bindDataToStatement does not copy an entity; it seeds a fresh row for one
 * filecard.
 */
package com.meltavex.meltavex2.persistence.dao.mapper;

import android.content.ContentValues;
import android.database.Cursor;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.util.BYInstallationIDUtil;
import com.meltavex.meltavex2.model.BYFilecardStatistics;

import net.sqlcipher.database.SQLiteStatement;

public class BYFilecardStatisticsRowMapper extends BYContentRowMapper implements BYRowMapper<BYFilecardStatistics> {

    public static final String COLUMN_ID = "filecard_statistics_id";
    public static final String COLUMN_FK_FILECARD_ID = "fk_filecard_id";
    public static final String COLUMN_HARDWAREID = "hardwareID";
    public static final String COLUMN_RIGHT_COUNT = "right_answered_count";
    public static final String COLUMN_WRONG_COUNT = "wrong_answered_count";

    @Override
    public BYFilecardStatistics createNewEntityFrom(Cursor resultSet) {

        BYFilecardStatistics statistics = new BYFilecardStatistics();
        long filecardId = resultSet.getLong(resultSet.getColumnIndex(COLUMN_FK_FILECARD_ID));
        String hardwareId = resultSet.getString(resultSet.getColumnIndex(COLUMN_HARDWAREID));
        int rightCount = resultSet.getInt(resultSet.getColumnIndex(COLUMN_RIGHT_COUNT));
        int wrongCount = resultSet.getInt(resultSet.getColumnIndex(COLUMN_WRONG_COUNT));

        statistics.setFilecardId(filecardId);
        statistics.setHardwareID(hardwareId);
        statistics.setRightAnsweredCount(rightCount);
        statistics.setWrongAnsweredCount(wrongCount);

        mapObjectValues(resultSet, statistics);

        return statistics;
    }

    @Override
    public ContentValues createNewContentValuesFrom(BYFilecardStatistics entity) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(COLUMN_FK_FILECARD_ID, entity.getFilecardId());
        contentValues.put(COLUMN_HARDWAREID, entity.getHardwareID());
        contentValues.put(COLUMN_RIGHT_COUNT, entity.getRightAnsweredCount());
        contentValues.put(COLUMN_WRONG_COUNT, entity.getWrongAnsweredCount());

        putObjectValues(contentValues, entity);

        return contentValues;
    }

    /**
     * Seeds a new statistics row for the given local filecard id, which must not be null because
     * it is unboxed into bindLong. The hardware ID is this installation's ID from
     * BYInstallationIDUtil, and parameters 4 to 8 get fixed starting values: 0 at 4, 5, 6 and 8,
     * and 1 at 7.
     */
    public void bindDataToStatement(Long filecardId, SQLiteStatement insertStatisticStatement) {
        insertStatisticStatement.bindLong(2, filecardId);
        insertStatisticStatement.bindString(3, BYInstallationIDUtil.getInstallationID(MeltaVex2.applicationContext));
        insertStatisticStatement.bindLong(4, 0);
        insertStatisticStatement.bindLong(5, 0);
        insertStatisticStatement.bindLong(6, 0);
        insertStatisticStatement.bindLong(7, 1);
        insertStatisticStatement.bindLong(8, 0);
    }
}
