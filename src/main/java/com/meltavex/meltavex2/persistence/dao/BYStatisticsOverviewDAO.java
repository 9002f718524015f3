package com.meltavex.meltavex2.persistence.dao;

import android.database.Cursor;

import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.logical.learnmethod.BYLearnMethod;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.persistence.dao.mapper.BYMapperCursorToObject;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Keeps by_statistics_overview, the per-lesson card counts behind the statistics and the learn
 * selection: one row per (non-multimedia, not deleted) lesson and learn method, with its unseen
 * cards, the cards in boxes 1 to 6 (unseen cards sit in box 1 and are counted there too), its
 * favourite cards and whether the lesson is in the method's learn selection.
 */
public class BYStatisticsOverviewDAO extends BYDAOAbstract {


    /**
     * Counts the live learn-method rows of the overview row's lesson and method that match the
     * condition; the card with id ?1 is left out.
     */
    private static String countCards(String condition) {
        return "(SELECT count(*) FROM by_filecard_learn_method AS flm, by_filecard AS f " +
                "WHERE f.fk_lesson_id = by_statistics_overview.lesson_id AND flm.fk_filecard_id = f.filecard_id " +
                "AND flm.fk_learn_method_id = by_statistics_overview.learn_method_id " +
                "AND f.deleted = 0 AND flm.deleted = 0 AND f.filecard_id <> ?1 AND " + condition + ")";
    }

    private static final String COUNT_FAVOURITES = "(SELECT count(*) FROM by_filecard AS f " +
            "WHERE f.fk_lesson_id = by_statistics_overview.lesson_id AND f.deleted = 0 AND f.favourite = 1 " +
            "AND f.filecard_id <> ?1)";

    private static final String SQL_RECOUNT = "UPDATE by_statistics_overview SET " +
            "cards_unseen = " + countCards("flm.last_learned = 0") + ", " +
            "cards_in_box_1 = " + countCards("flm.current_box = 1") + ", " +
            "cards_in_box_2 = " + countCards("flm.current_box = 2") + ", " +
            "cards_in_box_3 = " + countCards("flm.current_box = 3") + ", " +
            "cards_in_box_4 = " + countCards("flm.current_box = 4") + ", " +
            "cards_in_box_5 = " + countCards("flm.current_box = 5") + ", " +
            "cards_in_box_6 = " + countCards("flm.current_box = 6") + ", " +
            "favourite_card_count = " + COUNT_FAVOURITES;

    private static final String SQL_RECOUNT_LESSON = SQL_RECOUNT + " WHERE lesson_id = ?2";

    private static final String SQL_INSERT_LESSON_ROWS = "INSERT OR IGNORE INTO by_statistics_overview " +
            "(category_id, lesson_parent_id, lesson_id, learn_method_id, in_selection) " +
            "SELECT l.fk_category_id, IFNULL(l.fk_lesson_id, 0), l.lesson_id, m.learn_method_id, 0 " +
            "FROM by_lesson AS l CROSS JOIN by_learn_method AS m " +
            "WHERE l.deleted = 0 AND l.multimedia = 0";

    private static final String SQL_DELETE_STALE_ROWS = "DELETE FROM by_statistics_overview " +
            "WHERE lesson_id NOT IN (SELECT lesson_id FROM by_lesson WHERE deleted = 0 AND multimedia = 0)";

    private static final String SQL_UPDATE_LESSON_PLACE = "UPDATE by_statistics_overview SET " +
            "category_id = (SELECT l.fk_category_id FROM by_lesson AS l WHERE l.lesson_id = by_statistics_overview.lesson_id), " +
            "lesson_parent_id = (SELECT IFNULL(l.fk_lesson_id, 0) FROM by_lesson AS l WHERE l.lesson_id = by_statistics_overview.lesson_id)";

    private static final String SQL_UPDATE_IN_SELECTION = "UPDATE by_statistics_overview SET in_selection = EXISTS (" +
            "SELECT 1 FROM by_learn_selection AS ls, by_learn_selection_lesson AS lsl " +
            "WHERE lsl.fk_lesson_id = by_statistics_overview.lesson_id AND lsl.fk_learn_selection_id = ls.learn_selection_id " +
            "AND ls.fk_learn_method_id = by_statistics_overview.learn_method_id AND ls.deleted = 0)";

    private static final String SQL_UPDATE_FAVOURITES = "UPDATE by_statistics_overview SET favourite_card_count = (" +
            "SELECT count(*) FROM by_filecard AS f " +
            "WHERE f.fk_lesson_id = by_statistics_overview.lesson_id AND f.deleted = 0 AND f.favourite = 1)";

    public BYStatisticsOverviewDAO(SQLiteDatabase database) {
        super(database);
    }

    /**
     * Adds the rows of a newly saved lesson, one per learn method, all counts 0.
     */
    public void addLesson(BYLesson lesson) {
        database.execSQL(SQL_INSERT_LESSON_ROWS + " AND l.lesson_id = ?", new Object[]{lesson.getLessonId()});
    }

    public void deleteLessonFromStatisticsOverviewTable(BYLesson lesson) {
        database.delete("by_statistics_overview", "lesson_id = ?", new String[]{"" + lesson.getLessonId()});
    }

    /**
     * Recounts the lesson of a newly inserted card, whose learn-method rows must exist already.
     */
    public void addFilecard(BYFilecard filecard) {
        database.execSQL(SQL_RECOUNT_LESSON, new Object[]{0L, filecard.getLessonId()});
    }

    /**
     * Recounts the card's lesson without the card, which may not be marked deleted yet.
     */
    public void deleteFilecardFromStatisticsOverviewTable(BYFilecard filecard) {
        database.execSQL(SQL_RECOUNT_LESSON, new Object[]{filecard.getFilecardId(), filecard.getLessonId()});
    }

    public void updateFavouritesCardCount() {
        database.execSQL(SQL_UPDATE_FAVOURITES);
    }

    /**
     * Moves one card of the lesson from oldBox to newBox for the learn method; initial means the
     * card was unseen until now.
     */
    public void updateLesson(long lessonId, int newBox, int oldBox, int learnMethodId, boolean initial) {
        List<String> assignments = new ArrayList<String>();
        if (newBox != oldBox) {
            // Box numbers become column names, so only 1 to 6 are accepted.
            if (oldBox >= 1 && oldBox <= BYLearnMethod.NUMBER_OF_BOXES) {
                assignments.add("cards_in_box_" + oldBox + " = MAX(cards_in_box_" + oldBox + " - 1, 0)");
            }
            if (newBox >= 1 && newBox <= BYLearnMethod.NUMBER_OF_BOXES) {
                assignments.add("cards_in_box_" + newBox + " = cards_in_box_" + newBox + " + 1");
            }
        }
        if (initial) {
            assignments.add("cards_unseen = MAX(cards_unseen - 1, 0)");
        }
        if (assignments.isEmpty()) {
            return;
        }
        StringBuilder sql = new StringBuilder("UPDATE by_statistics_overview SET ");
        for (int i = 0; i < assignments.size(); i++) {
            sql.append(i > 0 ? ", " : "").append(assignments.get(i));
        }
        sql.append(" WHERE lesson_id = ? AND learn_method_id = ?");
        database.execSQL(sql.toString(), new Object[]{lessonId, learnMethodId});
    }

    /**
     * Rebuilds the whole table from the lessons, cards, learn-method rows and learn selections:
     * rows of gone lessons are dropped, missing rows added, and every count and selection flag
     * set anew.
     */
    public void updateStatisticsOverviewTable() {
        database.beginTransaction();
        try {
            database.execSQL(SQL_DELETE_STALE_ROWS);
            database.execSQL(SQL_INSERT_LESSON_ROWS);
            database.execSQL(SQL_UPDATE_LESSON_PLACE);
            database.execSQL(SQL_RECOUNT, new Object[]{0L});
            database.execSQL(SQL_UPDATE_IN_SELECTION);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e,
                    "Couldn't update statistics overview " + ExceptionUtils.getStackTrace(e));
            throw e;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Sets in_selection from the learn selections of all categories and methods.
     */
    public void updateInSelection() {
        database.execSQL(SQL_UPDATE_IN_SELECTION);
    }

    /**
     * Returns the ids of the category's lessons in the learn method's selection, as a list the
     * caller may change.
     */
    public List<Long> loadLessonIdsInSelection(BYCategory category, int learnMethodId) {
        if (category == null) {
            return new ArrayList<Long>();
        }
        return loadEntities("SELECT lesson_id FROM by_statistics_overview WHERE category_id = ? AND learn_method_id = ? AND in_selection = 1",
                new String[]{"" + category.getCategoryId(), "" + learnMethodId}, new BYMapperCursorToObject<Long>() {
                    @Override
                    public Long createNewEntityFrom(Cursor cursor) {
                        return cursor.getLong(0);
                    }
                });
    }

    /**
     * Counts the cards of the given lessons for the learn method, or only their favourite cards.
     */
    public int countCardsInLessons(List<Long> lessonIds, int learnMethodId, boolean favouritesOnly) {
        if (lessonIds == null || lessonIds.isEmpty()) {
            return 0;
        }
        String[] args = new String[lessonIds.size() + 1];
        StringBuilder placeholders = new StringBuilder();
        args[0] = "" + learnMethodId;
        for (int i = 0; i < lessonIds.size(); i++) {
            placeholders.append(i > 0 ? ",?" : "?");
            args[i + 1] = "" + lessonIds.get(i);
        }
        String counted = favouritesOnly ? "favourite_card_count"
                : "cards_in_box_1 + cards_in_box_2 + cards_in_box_3 + cards_in_box_4 + cards_in_box_5 + cards_in_box_6";
        Integer count = loadEntity("SELECT IFNULL(SUM(" + counted + "), 0) FROM by_statistics_overview " +
                        "WHERE learn_method_id = ? AND lesson_id IN (" + placeholders + ")",
                args, new BYMapperCursorToObject<Integer>() {
                    @Override
                    public Integer createNewEntityFrom(Cursor cursor) {
                        return cursor.getInt(0);
                    }
                });
        return count == null ? 0 : count;
    }
}
