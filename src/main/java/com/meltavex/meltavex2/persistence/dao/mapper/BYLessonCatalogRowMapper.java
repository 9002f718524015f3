package com.meltavex.meltavex2.persistence.dao.mapper;

import android.database.Cursor;

import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.model.BYLessonCatalog;

/**
 * Maps lesson rows of the catalog queries, which add the counts num_filecards and
 * num_sub_lessons; the lessons come out as BYLessonCatalog.
 */
public class BYLessonCatalogRowMapper extends BYLessonRowMapper {

    public static final String COLUMN_NUM_FILECARDS = "num_filecards";
    public static final String COLUMN_NUM_SUB_LESSONS = "num_sub_lessons";

    @Override
    public BYLesson createNewEntityFrom(Cursor resultSet) {
        BYLessonCatalog lesson = new BYLessonCatalog();
        mapLessonValues(resultSet, lesson);
        lesson.setNumberOfFilecards(resultSet.getInt(resultSet.getColumnIndex(COLUMN_NUM_FILECARDS)));
        lesson.setNumberOfSubLessons(resultSet.getInt(resultSet.getColumnIndex(COLUMN_NUM_SUB_LESSONS)));
        return lesson;
    }
}
