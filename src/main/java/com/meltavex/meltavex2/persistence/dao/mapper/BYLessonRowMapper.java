package com.meltavex.meltavex2.persistence.dao.mapper;

import android.content.ContentValues;
import android.database.Cursor;

import com.meltavex.meltavex2.model.BYLesson;

import net.sqlcipher.database.SQLiteStatement;

/**
 * Maps lesson rows to the POJO and back. A top level lesson has parent id 0, never NULL, because
 * the lesson queries select top level lessons with fk_lesson_id = 0.
 */
public class BYLessonRowMapper extends BYContentRowMapper implements BYRowMapper<BYLesson> {

    public static final String COLUMN_ID = "lesson_id";
    public static final String COLUMN_CLOUD_ID = "lesson_cloud_id";
    public static final String COLUMN_FK_CATEGORY_ID = "fk_category_id";
    public static final String COLUMN_FK_LESSON_ID = "fk_lesson_id";
    public static final String COLUMN_ORDER_ID = "order_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_MULTIMEDIA = "multimedia";
    public static final String COLUMN_MEDIA_NAME = "media_name";
    public static final String COLUMN_LEARN_GROUP_REF = "learnGroup_ref";
    public static final String COLUMN_LEARN_GROUP_EXAM_REF = "learnGroupExam_ref";
    public static final String COLUMN_IS_DEMO = "is_demo";

    @Override
    public BYLesson createNewEntityFrom(Cursor resultSet) {
        BYLesson lesson = new BYLesson();
        mapLessonValues(resultSet, lesson);
        return lesson;
    }

    protected void mapLessonValues(Cursor resultSet, BYLesson lesson) {
        lesson.setLessonId(resultSet.getLong(resultSet.getColumnIndex(COLUMN_ID)));
        int index = resultSet.getColumnIndex(COLUMN_CLOUD_ID);
        lesson.setCloudId(resultSet.isNull(index) ? null : resultSet.getLong(index));
        lesson.setCategoryId(resultSet.getLong(resultSet.getColumnIndex(COLUMN_FK_CATEGORY_ID)));
        lesson.setSuperLessonId(resultSet.getLong(resultSet.getColumnIndex(COLUMN_FK_LESSON_ID)));
        lesson.setOrderId(resultSet.getInt(resultSet.getColumnIndex(COLUMN_ORDER_ID)));
        lesson.setName(resultSet.getString(resultSet.getColumnIndex(COLUMN_NAME)));
        lesson.setMultimedia(resultSet.getInt(resultSet.getColumnIndex(COLUMN_MULTIMEDIA)) != 0);
        lesson.setMediaName(resultSet.getString(resultSet.getColumnIndex(COLUMN_MEDIA_NAME)));
        index = resultSet.getColumnIndex(COLUMN_LEARN_GROUP_REF);
        lesson.setLearnGroup_ref(resultSet.isNull(index) ? null : resultSet.getLong(index));
        // NULL reads as 0, meaning no exam reference.
        lesson.setLearnGroupExam_ref(resultSet.getLong(resultSet.getColumnIndex(COLUMN_LEARN_GROUP_EXAM_REF)));
        lesson.setDemo(resultSet.getInt(resultSet.getColumnIndex(COLUMN_IS_DEMO)) != 0);

        mapObjectValues(resultSet, lesson);
    }

    /**
     * The row id is left out; the cloud id only when it is 1 or more, so an update keeps the
     * stored one.
     */
    @Override
    public ContentValues createNewContentValuesFrom(BYLesson entity) {
        ContentValues contentValues = new ContentValues();
        if (entity.getCloudId() != null && entity.getCloudId() >= 1) {
            contentValues.put(COLUMN_CLOUD_ID, entity.getCloudId());
        }
        contentValues.put(COLUMN_FK_CATEGORY_ID, entity.getCategoryId());
        contentValues.put(COLUMN_FK_LESSON_ID, entity.getSuperLessonId());
        contentValues.put(COLUMN_ORDER_ID, entity.getOrderId());
        contentValues.put(COLUMN_NAME, entity.getName());
        contentValues.put(COLUMN_MULTIMEDIA, entity.isMultimedia() ? 1 : 0);
        contentValues.put(COLUMN_MEDIA_NAME, entity.getMediaName());
        contentValues.put(COLUMN_LEARN_GROUP_REF, entity.getLearnGroup_ref());
        contentValues.put(COLUMN_LEARN_GROUP_EXAM_REF, entity.getLearnGroupExam_ref());
        contentValues.put(COLUMN_IS_DEMO, entity.isDemo() ? 1 : 0);

        putObjectValues(contentValues, entity);
        return contentValues;
    }

    /**
     * Binds a new row in table order: 1 id (NULL, so the database assigns it), 2 cloud id,
     * 3 category, 4 parent lesson (0 for top level), 5 order, 6 name, 7 last modified, 8 changed,
     * 9 deleted, 10 multimedia, 11 media name, 12 learnGroup_ref, 13 learnGroupExam_ref (0 for
     * none), 14 demo flag.
     */
    public void bindDataToStatement(BYLesson entity, SQLiteStatement statement) {
        statement.bindNull(1);
        if (entity.getCloudId() != null) {
            statement.bindLong(2, entity.getCloudId());
        } else {
            statement.bindNull(2);
        }
        statement.bindLong(3, entity.getCategoryId());
        statement.bindLong(4, entity.getSuperLessonId());
        statement.bindLong(5, entity.getOrderId());
        if (entity.getName() != null) {
            statement.bindString(6, entity.getName());
        } else {
            statement.bindNull(6);
        }
        statement.bindLong(7, entity.getLastModified());
        statement.bindLong(8, entity.isChanged() ? 1 : 0);
        statement.bindLong(9, entity.isDeleted() ? 1 : 0);
        statement.bindLong(10, entity.isMultimedia() ? 1 : 0);
        if (entity.getMediaName() != null) {
            statement.bindString(11, entity.getMediaName());
        } else {
            statement.bindNull(11);
        }
        if (entity.getLearnGroup_ref() != null) {
            statement.bindLong(12, entity.getLearnGroup_ref());
        } else {
            statement.bindNull(12);
        }
        statement.bindLong(13, entity.getLearnGroupExam_ref());
        statement.bindLong(14, entity.isDemo() ? 1 : 0);
    }
}
