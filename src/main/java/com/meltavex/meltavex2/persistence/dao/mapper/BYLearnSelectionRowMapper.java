package com.meltavex.meltavex2.persistence.dao.mapper;

import android.content.ContentValues;
import android.database.Cursor;

import com.meltavex.meltavex2.model.BYLearnSelection;

/**
 * This mapper class maps the cursor rows of SELECT calls to the POJO and vice versa, in order to
 * populate the database with learn selections.
 */
public class BYLearnSelectionRowMapper extends BYContentRowMapper implements BYRowMapper<BYLearnSelection> {

    /**
     * Maps learn selection rows, which link a category to a learn method.
     */
    public static final String COLUMN_ID = "learn_selection_id";
    public static final String COLUMN_FK_CATEGORY_ID =
            "fk_category_id";
    public static final String COLUMN_FK_LEARN_METHOD_ID =
            "fk_learn_method_id";

    @Override
    public BYLearnSelection createNewEntityFrom(Cursor resultSet) {

        BYLearnSelection selection = new BYLearnSelection();
        long learnSelectionId = resultSet.getLong(resultSet.getColumnIndex(COLUMN_ID));
        long categoryId = resultSet.getLong(resultSet.getColumnIndex(COLUMN_FK_CATEGORY_ID));
        int learnMethodId = resultSet.getInt(resultSet.getColumnIndex(COLUMN_FK_LEARN_METHOD_ID));

        selection.setLearnSelectionId(learnSelectionId);
        selection.setCategoryId(categoryId);
        selection.setLearnMethodId(learnMethodId);

        // Fills the shared content fields from the base mapper after the selection's own columns.
        mapObjectValues(resultSet, selection);

        return selection;
    }

    @Override
    public ContentValues createNewContentValuesFrom(BYLearnSelection entity) {
        // create a new map of values, where column names are the keys
        ContentValues contentValues = new ContentValues();

        // Unlike the other mappers, the row id is part of the values, so an insert uses the
        // entity's id instead of letting the database assign one, and an update can rewrite the
        // id.
        contentValues.put(COLUMN_ID, entity.getLearnSelectionId());
        contentValues.put(COLUMN_FK_CATEGORY_ID, entity.getCategoryId());
        contentValues.put(COLUMN_FK_LEARN_METHOD_ID, entity.getLearnMethodId());

        putObjectValues(contentValues, entity);
        return contentValues;
    }
}
