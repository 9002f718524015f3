package com.meltavex.meltavex2.persistence.dao.mapper;

import android.content.ContentValues;
import android.database.Cursor;

import com.meltavex.meltavex2.model.BYCategory;

/**
 * Maps category rows to the POJO and back.
 */
public class BYCategoryRowMapper extends BYContentRowMapper implements BYRowMapper<BYCategory> {

    public static final String COLUMN_ID = "category_id";
    public static final String COLUMN_CLOUD_ID = "category_cloud_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_COMMERCIAL_CATEGORY = "commercial_category";
    public static final String COLUMN_EXAM_CATEGORY = "examCategory";

    @Override
    public BYCategory createNewEntityFrom(Cursor resultSet) {
        BYCategory category = new BYCategory();

        category.setCategoryId(resultSet.getLong(resultSet.getColumnIndex(COLUMN_ID)));
        int cloudIdIndex = resultSet.getColumnIndex(COLUMN_CLOUD_ID);
        category.setCloudId(resultSet.isNull(cloudIdIndex) ? null : resultSet.getLong(cloudIdIndex));
        category.setName(resultSet.getString(resultSet.getColumnIndex(COLUMN_NAME)));
        category.setCommercialCategory(resultSet.getInt(resultSet.getColumnIndex(COLUMN_COMMERCIAL_CATEGORY)) != 0);
        category.setExamCategory(resultSet.getInt(resultSet.getColumnIndex(COLUMN_EXAM_CATEGORY)) != 0);

        mapObjectValues(resultSet, category);

        return category;
    }

    @Override
    public ContentValues createNewContentValuesFrom(BYCategory entity) {
        ContentValues contentValues = new ContentValues();

        // The row id is left out, so an insert lets the database assign it. A cloud id below 1
        // counts as not synced and is left out as well.
        if (entity.getCloudId() != null && entity.getCloudId() >= 1) {
            contentValues.put(COLUMN_CLOUD_ID, entity.getCloudId());
        }
        contentValues.put(COLUMN_NAME, entity.getName());
        contentValues.put(COLUMN_COMMERCIAL_CATEGORY, entity.isCommercialCategory() ? 1 : 0);
        contentValues.put(COLUMN_EXAM_CATEGORY, entity.isExamCategory() ? 1 : 0);

        putObjectValues(contentValues, entity);
        return contentValues;
    }
}
