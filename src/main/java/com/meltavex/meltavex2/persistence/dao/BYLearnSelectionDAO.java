package com.meltavex.meltavex2.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYLearnSelection;
import com.meltavex.meltavex2.persistence.dao.mapper.BYLearnSelectionRowMapper;
import com.meltavex.meltavex2.persistence.dao.mapper.BYMapperCursorToObject;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Access to the learn selections: one row in by_learn_selection per category and learn method,
 * and the lessons chosen for it in by_learn_selection_lesson.
 */
public class BYLearnSelectionDAO extends BYDAOAbstract {

    private static final String SQL_SELECT_LEARN_SELECTION = "SELECT " +
            "learn_selection_id, " +
            "fk_category_id, " +
            "fk_learn_method_id, " +
            "deleted, " +
            "last_modified, " +
            "changed " +
            "FROM by_learn_selection " +
            "WHERE fk_category_id = ? AND fk_learn_method_id = ? " +
            "ORDER BY deleted, learn_selection_id";

    private static final String SQL_SELECT_LESSON_IDS =
            "SELECT fk_lesson_id FROM by_learn_selection_lesson WHERE fk_learn_selection_id = ?";

    public BYLearnSelectionDAO(SQLiteDatabase database) {
        super(database);
    }

    /**
     * Loads the selection of the category for the learn method together with its lesson ids, or
     * returns null when there is no category or no such selection.
     */
    public BYLearnSelection loadLearnSelection(BYCategory category, int learnMethodId) {
        if (category == null) {
            return null;
        }
        BYLearnSelection learnSelection = loadEntity(SQL_SELECT_LEARN_SELECTION,
                new String[]{"" + category.getCategoryId(), "" + learnMethodId}, new BYLearnSelectionRowMapper());
        if (learnSelection != null) {
            List<Long> lessonIds = loadEntities(SQL_SELECT_LESSON_IDS,
                    new String[]{"" + learnSelection.getLearnSelectionId()}, new BYMapperCursorToObject<Long>() {
                        @Override
                        public Long createNewEntityFrom(Cursor cursor) {
                            return cursor.getLong(0);
                        }
                    });
            learnSelection.setLessonIds(lessonIds);
        }
        return learnSelection;
    }

    /**
     * Writes the selection row and replaces its lessons with the selection's lesson ids, all in
     * one transaction.
     */
    public void updateLearnSelection(BYLearnSelection learnSelection) {
        String[] idArgs = new String[]{"" + learnSelection.getLearnSelectionId()};
        database.beginTransaction();
        try {
            updateEntity("by_learn_selection", learnSelection, new BYLearnSelectionRowMapper(),
                    "learn_selection_id = ?", idArgs);
            database.delete("by_learn_selection_lesson", "fk_learn_selection_id = ?", idArgs);
            if (learnSelection.getLessonIds() != null) {
                for (Long lessonId : learnSelection.getLessonIds()) {
                    ContentValues values = new ContentValues();
                    values.put("fk_learn_selection_id", learnSelection.getLearnSelectionId());
                    values.put("fk_lesson_id", lessonId);
                    database.insert("by_learn_selection_lesson", null, values);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e,
                    "Couldn't update learn selection " + ExceptionUtils.getStackTrace(e));
            throw e;
        } finally {
            database.endTransaction();
        }
    }
}
