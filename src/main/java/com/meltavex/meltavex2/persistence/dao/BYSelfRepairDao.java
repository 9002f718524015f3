/*
 * Restores consistency between related tables by running a fixed list of SQL statements in one
 * transaction. The constructor builds the list and repair() runs it in order, stamping each
 * statement's last_modified with the current time. The statements cascade deletion from categories
 * to lessons, sublessons, selections, filecards and their learn-method links, statistics and
 * media. They also undo deletion of links, statistics and media whose filecard or lesson is no
 * longer deleted. A failure stops the run and rolls back every statement.
 */
package com.meltavex.meltavex2.persistence.dao;

import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class BYSelfRepairDao extends BYDAOAbstract {
    /**
     * Order matters, because later statements read deleted flags set by earlier ones in the same
     * run. For example, the second statement marks sublessons of lessons the first statement has
     * just deleted. Each UPDATE must keep the exact text last_modified=? because repair()
     * substitutes it by plain string replacement rather than parameter binding.
     */
    private List<String> repairStatements = new ArrayList<>();

    /**
     * Every UPDATE sets changed=1 on the rows it touches, and one of them only sets changed on
     * deleted filecards that have rows in by_choice. The two DELETE statements remove join rows
     * outright and contain no placeholder, so the replacement in repair() leaves them unchanged.
     * The statement for filecards inside deleted lessons splits its placeholder across two
     * literals, which still concatenate to last_modified=?.
     */
    public BYSelfRepairDao(SQLiteDatabase db) {
        // Each statement only reaches rows through categories with commercial_category=0. Media
        // with fk_filecard_id <= 0 follow the deleted flag of their lesson. Media linked to a
        // filecard are recycled only when a non-deleted filecard has question or answer text
        // containing the filename value.
        super(db);

        //All lessons inside category that was moved to trash or deleted
        repairStatements.add("UPDATE by_lesson SET deleted=1, changed=1, " +
                "last_modified=? " +
                "WHERE deleted=0 AND fk_category_id IN " +
                "(SELECT category_id FROM by_category WHERE deleted=1 AND commercial_category=0)");

        //All subLessons from moved or deleted lessons
        repairStatements.add("UPDATE by_lesson SET deleted=1, changed=1, " +
                "last_modified=? " +
                "WHERE fk_lesson_id>0 AND deleted=0 AND fk_lesson_id IN (" +
                "SELECT lesson_id FROM by_lesson WHERE " +
                "deleted=1 AND fk_category_id IN (" +
                "SELECT category_id FROM by_category WHERE commercial_category=0)" +
                ")");

        //All filecard-learn-method linked to deleted filecard
        repairStatements.add("UPDATE by_filecard_learn_method SET deleted=1, changed=1, " +
                "last_modified=? " +
                "WHERE deleted=0 AND fk_filecard_id IN (" +
                "SELECT filecard_id FROM by_filecard WHERE " +
                "deleted=1 AND " +
                "fk_lesson_id IN (" +
                //Inside lessons of non-commercial categories only
                "SELECT lesson_id FROM by_lesson WHERE " +
                "fk_category_id IN (" +
                "SELECT category_id FROM by_category WHERE commercial_category=0)" +
                ")" +
                ")");

        //All filecard-statistics linked to deleted filecard
        repairStatements.add("UPDATE by_filecard_statistics SET deleted=1, changed=1, " +
                "last_modified=? " +
                //Deleted filecards of non-commercial categories only
                "WHERE deleted=0 AND fk_filecard_id IN (" +
                "SELECT filecard_id FROM by_filecard WHERE deleted=1 AND " +
                "fk_lesson_id IN (" +
                "SELECT lesson_id FROM by_lesson WHERE " +
                "fk_category_id IN (" +
                "SELECT category_id FROM by_category WHERE commercial_category=0)" +
                ")" +
                ")");

        //All media linked to deleted filecards
        repairStatements.add("UPDATE by_media SET deleted=1, changed=1, " +
                "last_modified=? " +
                "WHERE deleted=0 AND fk_filecard_id IN (" +
                "SELECT filecard_id FROM by_filecard WHERE deleted=1 AND " +
                "fk_lesson_id IN (" +
                "SELECT lesson_id FROM by_lesson WHERE " +
                //Inside lessons of non-commercial categories only
                "fk_category_id IN (" +
                "SELECT category_id FROM by_category WHERE commercial_category=0)" +
                ")" +
                ")");

        //All Selections inside categories moved to trash or deleted
        repairStatements.add("UPDATE by_learn_selection SET deleted=1, changed=1, " +
                "last_modified=? " +
                "WHERE deleted=0 AND fk_category_id IN " +
                "(SELECT category_id FROM by_category WHERE deleted=1 AND commercial_category=0)");

        //All lesson-selection linked to deleted Selection
        repairStatements.add("DELETE FROM by_learn_selection_lesson " +
                "WHERE fk_learn_selection_id IN (" +
                "SELECT learn_selection_id FROM by_learn_selection WHERE deleted=1 AND " +
                "fk_category_id IN (" +
                "SELECT category_id FROM by_category WHERE commercial_category=0)" +
                ")");

        //All lesson-selection linked to deleted Lessons
        repairStatements.add("DELETE FROM by_learn_selection_lesson " +
                "WHERE fk_lesson_id IN (" +
                "SELECT lesson_id FROM by_lesson WHERE deleted=1 AND fk_category_id IN " +
                "(SELECT category_id FROM by_category WHERE commercial_category=0)" +
                ")");

        //Set changed for deleted filecards that have choices
        repairStatements.add("UPDATE by_filecard SET changed=1, last_modified=? " +
                "WHERE deleted=1 AND filecard_id " +
                "IN (SELECT fk_filecard_id FROM by_choice) " +
                "AND fk_lesson_id IN (" +
                "SELECT lesson_id FROM by_lesson WHERE " +
                //Inside lessons of non-commercial categories only
                "fk_category_id IN (" +
                "SELECT category_id FROM by_category WHERE commercial_category=0" +
                ")" +
                ")");

        //All learnMethod-links for recycled filecard
        repairStatements.add("UPDATE by_filecard_learn_method SET deleted=0, changed=1, " +
                "last_modified=? " +
                "WHERE deleted=1 AND " +
                "fk_filecard_id IN (" +
                "SELECT filecard_id FROM by_filecard WHERE deleted=0 AND " +
                "fk_lesson_id IN (" +
                "SELECT lesson_id FROM by_lesson WHERE fk_category_id IN (" +
                "SELECT category_id FROM by_category WHERE commercial_category=0" +
                ")" +
                ")" +
                ")");

        //All statistics linked with recycled filecard
        repairStatements.add("UPDATE by_filecard_statistics SET deleted=0, changed=1, " +
                "last_modified=? " +
                "WHERE deleted=1 AND " +
                "fk_filecard_id IN (" +
                "SELECT filecard_id FROM by_filecard WHERE " +
                "deleted=0 AND " +
                "fk_lesson_id IN (" +
                "SELECT lesson_id FROM by_lesson WHERE " +
                //Inside lessons of non-commercial categories only
                "fk_category_id IN (" +
                "SELECT category_id FROM by_category WHERE commercial_category=0" +
                ")" +
                ")" +
                ")");

        //Non-deleted filecards inside deleted lessons
        repairStatements.add("UPDATE by_filecard SET deleted=1, changed=1, last_modified=" +
                "? WHERE deleted=0 AND " +
                "fk_lesson_id IN (" +
                "SELECT lesson_id FROM by_lesson WHERE deleted=1 AND fk_category_id IN (" +
                "SELECT category_id FROM by_category WHERE commercial_category=0" +
                ")" +
                ")");

        //Recycle deleted filecard medias linked with recycled card
        repairStatements.add("UPDATE by_media SET deleted=0, changed=1, last_modified=? " +
                "WHERE deleted=1 AND fk_filecard_id IN (" +
                "SELECT filecard_id FROM by_filecard WHERE" +
                " deleted=0 AND (question LIKE('%'||filename||'%') OR answer LIKE('%'||filename||'%'))" +
                " AND fk_lesson_id IN (" +
                "SELECT lesson_id FROM by_lesson WHERE " +
                //Inside lessons of non-commercial categories only
                "fk_category_id IN (" +
                "SELECT category_id FROM by_category WHERE commercial_category=0)" +
                ")" +
                ")");

        //Moved to Trash Medias that are not assigned to filecards and inside deleted lessons
        repairStatements.add("UPDATE by_media SET deleted=1, changed=1, " +
                "last_modified=? " +
                "WHERE deleted=0 AND fk_filecard_id<=0 AND fk_lesson_id IN ( " +
                "SELECT lesson_id FROM by_lesson WHERE deleted=1 AND fk_category_id IN (" +
                "SELECT category_id FROM by_category WHERE commercial_category=0" +
                ")" +
                ")");

        //Recycled Medias that are not assigned to filecards and inside non-deleted lessons
        repairStatements.add("UPDATE by_media SET deleted=0, changed=1, " +
                "last_modified=? " +
                "WHERE deleted=1 AND fk_filecard_id<=0 AND fk_lesson_id IN ( " +
                "SELECT lesson_id FROM by_lesson WHERE deleted=0 AND fk_category_id IN (" +
                "SELECT category_id FROM by_category WHERE commercial_category=0" +
                ")" +
                ")");
    }

    /**
     * Runs the statements in list order inside one transaction and reports no outcome to the
     * caller, because a failure is logged rather than rethrown.
     */
    public void repair() {
        database.beginTransaction();
        // The flag starts true and is cleared only in the catch block.
        boolean success = true;
        for (int i = 0; i < repairStatements.size(); i++) {
            try {
                // The time is read once per statement, so the stamps can differ slightly between
                // steps. The value is inserted into the SQL text as a literal number rather than
                // bound as a parameter.
                String repairSql = repairStatements.get(i).replace("last_modified=?", "last_modified=" + new Date().getTime());
                // Each statement runs through the inherited helper, and any exception it raises is
                // handled by the catch below.
                super.executeSql(repairSql);
            } catch (Exception e) {
                // Clearing the flag is what stops the transaction from being committed.
                success = false;
                BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e,
                        "Executing self repair failed with following stacktrace: " + ExceptionUtils.getStackTrace(e));
                // The loop stops at the first failure, so later statements do not run and earlier
                // ones are undone when the transaction ends uncommitted.
                break;
            }
        }

        if (success) {
            database.setTransactionSuccessful();
        }
        // The transaction is closed on both the success path and the logged-failure path; if
        // setTransactionSuccessful was not called, it rolls back.
        database.endTransaction();
    }
}
