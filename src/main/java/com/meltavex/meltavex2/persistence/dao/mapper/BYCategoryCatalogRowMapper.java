package com.meltavex.meltavex2.persistence.dao.mapper;

import android.database.Cursor;

import com.meltavex.meltavex2.model.BYCategory;

/**
 * Maps category rows of the catalog queries, which add the number of lessons (num_lessons).
 */
public class BYCategoryCatalogRowMapper extends BYCategoryRowMapper {

    public static final String COLUMN_NUM_LESSONS = "num_lessons";

    @Override
    public BYCategory createNewEntityFrom(Cursor resultSet) {
        BYCategory category = super.createNewEntityFrom(resultSet);
        category.setNumberOfLessons(resultSet.getInt(resultSet.getColumnIndex(COLUMN_NUM_LESSONS)));
        return category;
    }
}
