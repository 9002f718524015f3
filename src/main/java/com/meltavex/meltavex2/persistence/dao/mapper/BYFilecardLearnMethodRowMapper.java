package com.meltavex.meltavex2.persistence.dao.mapper;

import android.content.ContentValues;
import android.database.Cursor;

import com.meltavex.meltavex2.model.BYFilecardLearnMethod;

import net.sqlcipher.database.SQLiteStatement;

/**
 * Maps the per-card state of a learn method (box, last learned, active) to the POJO and back.
 */
public class BYFilecardLearnMethodRowMapper extends BYContentRowMapper implements BYRowMapper<BYFilecardLearnMethod> {

    public static final String COLUMN_ID = "filecard_learn_method_id";
    public static final String COLUMN_FK_FILECARD_ID = "fk_filecard_id";
    public static final String COLUMN_FK_LEARN_METHOD_ID = "fk_learn_method_id";
    public static final String COLUMN_CURRENT_BOX = "current_box";
    public static final String COLUMN_LAST_LEARNED = "last_learned";
    public static final String COLUMN_ACTIVE = "active";

    @Override
    public BYFilecardLearnMethod createNewEntityFrom(Cursor resultSet) {
        BYFilecardLearnMethod entity = new BYFilecardLearnMethod();
        entity.setFilecardId(resultSet.getLong(resultSet.getColumnIndex(COLUMN_FK_FILECARD_ID)));
        entity.setLearnEngineId(resultSet.getInt(resultSet.getColumnIndex(COLUMN_FK_LEARN_METHOD_ID)));
        entity.setCurrentBox(resultSet.getInt(resultSet.getColumnIndex(COLUMN_CURRENT_BOX)));
        entity.setLastLearned(resultSet.getLong(resultSet.getColumnIndex(COLUMN_LAST_LEARNED)));
        entity.setActive(resultSet.getInt(resultSet.getColumnIndex(COLUMN_ACTIVE)) != 0);

        mapObjectValues(resultSet, entity);

        return entity;
    }

    /**
     * The row id and learnGroupExam_ref are left out, so an update keeps the stored values.
     */
    @Override
    public ContentValues createNewContentValuesFrom(BYFilecardLearnMethod entity) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_FK_FILECARD_ID, entity.getFilecardId());
        contentValues.put(COLUMN_FK_LEARN_METHOD_ID, entity.getLearnEngineId());
        contentValues.put(COLUMN_CURRENT_BOX, entity.getCurrentBox());
        contentValues.put(COLUMN_LAST_LEARNED, entity.getLastLearned());
        contentValues.put(COLUMN_ACTIVE, entity.isActive() ? 1 : 0);

        putObjectValues(contentValues, entity);
        return contentValues;
    }

    /**
     * Binds a new row in the column order of a fresh database: 1 id (NULL, so the database
     * assigns it), 2 local filecard id, 3 learn method, 4 box, 5 last learned, 6 last modified,
     * 7 deleted, 8 changed, 9 active, 10 learnGroupExam_ref (NULL, filled in later from the
     * card's lesson).
     */
    public void bindDataToStatement(BYFilecardLearnMethod entity, Long localFilecardId, SQLiteStatement statement) {
        statement.bindNull(1);
        statement.bindLong(2, localFilecardId);
        statement.bindLong(3, entity.getLearnEngineId());
        statement.bindLong(4, entity.getCurrentBox());
        statement.bindLong(5, entity.getLastLearned());
        statement.bindLong(6, entity.getLastModified());
        statement.bindLong(7, entity.isDeleted() ? 1 : 0);
        statement.bindLong(8, entity.isChanged() ? 1 : 0);
        statement.bindLong(9, entity.isActive() ? 1 : 0);
        statement.bindNull(10);
    }
}
