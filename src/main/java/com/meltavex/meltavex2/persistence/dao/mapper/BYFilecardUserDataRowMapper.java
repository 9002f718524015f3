/*
 * Maps a filecard's favourite flag between user data rows and BYFilecardUserData. Both write paths
 * also call the filecard DAO's updateFavouriteColumn, so the favourite column of the filecard
 * table follows the user data whenever an entity is written.
 */
package com.meltavex.meltavex2.persistence.dao.mapper;

import android.content.ContentValues;
import android.database.Cursor;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardUserData;

import net.sqlcipher.database.SQLiteStatement;

public class BYFilecardUserDataRowMapper extends BYContentRowMapper implements BYRowMapper<BYFilecardUserData>{

    private static final String COLUMN_FAVOURITE = "favourite";
    private static final String COLUMN_FK_FILECARD_ID = "fk_filecard_id";

    @Override
    public BYFilecardUserData createNewEntityFrom(Cursor resultSet) {

        BYFilecardUserData entity = new BYFilecardUserData();

        int favour = resultSet.getInt(resultSet.getColumnIndex(COLUMN_FAVOURITE));
        Long filecardId = resultSet.getLong(resultSet.getColumnIndex(COLUMN_FK_FILECARD_ID));


        // Only the exact value 1 counts as favourite, so 0 or 2 both give false, unlike the
        // non-zero test in the filecard mapper.
        entity.setFavourite(favour == 1);
        entity.setFilecardId(filecardId);

        super.mapObjectValues(resultSet, entity);

        return entity;
    }

    @Override
    public ContentValues createNewContentValuesFrom(BYFilecardUserData entity) {

        ContentValues contentValues = new ContentValues();

        contentValues.put(COLUMN_FAVOURITE, entity.isFavourite() ? 1 : 0);
        contentValues.put(COLUMN_FK_FILECARD_ID, entity.getFilecardId());
        // Building the map has side effects: the filecard's favourite column and the overview's
        // favourite card count are updated immediately, even if the returned values are never
        // written.
        MeltaVex2.dataManager().getFilecardDAO().updateFavouriteColumn(entity.getFilecardId(), entity.isFavourite());
        MeltaVex2.dataManager().getStatisticsOverviewDAO().updateFavouritesCardCount();

        putObjectValues(contentValues, entity);
        return contentValues;
    }

    public void bindDataToStatement(BYFilecardUserData entity, SQLiteStatement statement) {

        statement.bindLong(2, entity.getLastModified());
        statement.bindLong(3, entity.isDeleted() ? 1 : 0);
        statement.bindLong(4, entity.isChanged() ? 1 : 0);
        statement.bindLong(5, entity.isFavourite() ? 1 : 0);

        // A positive filecard cloud id takes precedence. The local card is looked up by that cloud
        // id and its local id is bound at parameter 6, so the lookup must return a card or the
        // dereference throws. Otherwise the entity's own local filecard id is used.
        if (entity.getFilecardCloudId() != null && entity.getFilecardCloudId() > 0) {

            BYFilecard filecard = MeltaVex2.dataManager().getFilecardDAO().loadFilecardForCloudId(entity.getFilecardCloudId());
            MeltaVex2.dataManager().getFilecardDAO().updateFavouriteColumn(filecard.getFilecardId(), entity.isFavourite());


            statement.bindLong(6, filecard.getFilecardId());
        } else {

            MeltaVex2.dataManager().getFilecardDAO().updateFavouriteColumn(entity.getFilecardId(), entity.isFavourite());

            statement.bindLong(6, entity.getFilecardId());
        }
        if (entity.getCloudId() != null) {
            statement.bindLong(7, entity.getCloudId());
        } else {
            statement.bindNull(7);
        }

    }
}
