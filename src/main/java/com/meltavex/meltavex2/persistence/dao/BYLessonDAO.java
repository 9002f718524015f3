/*
 * Reads and writes lesson rows in the by_lesson table of a SQLCipher database, turning rows into
 * BYLesson objects through row mappers and the base-class helpers. Queries add WHERE fragments to
 * shared SELECT strings, and the catalog variant also counts live filecards and sub-lessons.
 * Inserts reuse the one statement compiled in the constructor. saveLessons turns category and
 * parent-lesson cloud ids into local ids, moving a lesson behind others until its parent has a
 * local id. Deletion is soft: rows get deleted=1, changed=1 and a new last_modified, which the
 * upload and sync queries then read.
 */
package com.meltavex.meltavex2.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.model.BYMedia;
import com.meltavex.meltavex2.persistence.dao.mapper.BYLessonCatalogRowMapper;
import com.meltavex.meltavex2.persistence.dao.mapper.BYLessonRowMapper;
import com.meltavex.meltavex2.persistence.dao.mapper.BYMapperCursorToObject;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class BYLessonDAO extends BYDAOAbstract
{

    /*****************************************************************************************************************
     * Statements
     ****************************************************************************************************************/
    private final SQLiteStatement insertStatementLesson;

    /*****************************************************************************************************************
     * Sql Statements
     ****************************************************************************************************************/
    private final String SQL_SELECT_LESSONS = "SELECT lesson_id, lesson_cloud_id, fk_category_id, fk_lesson_id, order_id, name, multimedia, media_name, last_modified, changed, deleted, " +
            "learnGroup_ref, learnGroupExam_ref, is_demo " +
            "FROM by_lesson l ";
    /**
     * Only rows that already have a cloud id are listed, so lessons never uploaded are left out of
     * the sync exchange.
     */
    private static final String SQL_SELECT_LESSONS_FOR_SYNC = "SELECT lesson_cloud_id,last_modified FROM by_lesson l "
            + "WHERE lesson_cloud_id IS NOT NULL";
    /**
     * Rows that are both flagged changed and soft-deleted; loadDeletedLessonsForUpload reads these
     * to report deletions.
     */
    private static final String SQL_SELECT_LESSONS_TO_DELETE = "SELECT lesson_cloud_id,last_modified FROM by_lesson "
            + "WHERE changed = 1 AND deleted = 1";
    /**
     * The two correlated subqueries give each row num_filecards (live filecards directly in the
     * lesson) and num_sub_lessons (live direct children), which only BYLessonCatalogRowMapper
     * reads. It has no trailing space, so callers' fragments start with a space.
     */
    private final String SQL_SELECT_LESSONS_FOR_CATALOG = "SELECT lesson_id, lesson_cloud_id, fk_category_id, fk_lesson_id, order_id, name, multimedia, media_name, last_modified, changed, deleted, " +
            "learnGroup_ref, learnGroupExam_ref,is_demo, " +
            "(SELECT COUNT(*) FROM by_filecard f WHERE f.fk_lesson_id = l.lesson_id AND f.deleted = 0) AS num_filecards, " +
            "(SELECT COUNT(*) FROM by_lesson sl WHERE sl.fk_lesson_id = l.lesson_id AND sl.deleted = 0) AS num_sub_lessons " +
            "FROM by_lesson l";
    /**
     * Feeds loadLessonIDsWithCloudId, which builds the cloud-id-to-local-id map used during batch
     * saves.
     */
    private final String SELECT_LESSON_ID_AND_CLOUDID = "SELECT lesson_id, lesson_cloud_id " +
            "FROM by_lesson";

    /**
     * Shifts every live direct child of one lesson down by one position and marks it changed. The
     * bind order is timestamp first, then the parent lesson_id.
     */
    private static final String INCREASE_ALL_LESSON_ORDERIDS_BY_LESSON =
            "UPDATE by_lesson " +
                    "SET order_id = (order_id + 1), changed = 1," +
                    " last_modified = ?" +
                    " WHERE fk_lesson_id = ? AND deleted = 0";
    /**
     * Same shift keyed on category only. Because fk_lesson_id is not filtered, live sub-lessons at
     * any depth in that category are shifted too, not just top-level ones.
     */
    private static final String INCREASE_ALL_LESSON_ORDERIDS_BY_CATEGORY =
            "UPDATE by_lesson " +
                    "SET order_id = (order_id + 1), changed = 1," +
                    " last_modified = ?" +
                    " WHERE  fk_category_id = ? AND deleted = 0";

    /*****************************************************************************************************************
     * Constructor
     ****************************************************************************************************************/
    public BYLessonDAO(SQLiteDatabase db)
    {
        // The base class keeps the database handle that every method below uses through the
        // database field.
        super(db);
        // Compiled once and reused by saveLesson and saveLessons. The fourteen placeholders rely
        // on by_lesson's column order and on BYLessonRowMapper.bindDataToStatement binding in that
        // same order.
        insertStatementLesson = db.compileStatement("INSERT INTO by_lesson VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
    }


    /*****************************************************************************************************************
     * Loads lessons based on sql request
     * @param sql
     ****************************************************************************************************************/

    public List<BYLesson> loadLessons(String sql)
    {
        // The fragment is appended raw after the base SELECT, whose trailing space lets a fragment
        // start with WHERE directly. No arguments are bound, so any values must already be written
        // into the fragment.
        return super.loadEntities(SQL_SELECT_LESSONS + sql, null, new BYLessonRowMapper());
    }

    public List<BYLesson>loadLessons(){
        // An empty fragment applies no filter, so deleted lessons are returned as well.
        return loadLessons("");
    }

    /*****************************************************************************************************************
     * Load all lessons+media from a category
     * @param category
     * @param loadAnzahl (true: Laden von getSubLessonCount und getSubFilecardCount, sonst false)
     * @return List of BYLesson
     ****************************************************************************************************************/
    public List<BYLesson> loadLessons(BYCategory category, boolean loadAnzahl)
    {
        // loadAnzahl picks between the plain query and the slower catalog query with counts.
        // fk_lesson_id=0 marks a top-level lesson, and multimedia lessons are included here.
        if (!loadAnzahl)
            return super.loadEntities(SQL_SELECT_LESSONS + " WHERE fk_category_id=? AND fk_lesson_id=0 AND deleted = 0 ORDER BY order_id", new String[] { "" + category.getCategoryId() }, new BYLessonRowMapper());
        else
            return super.loadEntities(SQL_SELECT_LESSONS_FOR_CATALOG + " WHERE fk_category_id=? AND fk_lesson_id=0 AND deleted = 0 ORDER BY order_id", new String[]{"" + category.getCategoryId()}, new BYLessonCatalogRowMapper());
    }

    /**
     * Load all selectable sub lessons of the given lesson
     *
     * @param loadAnzahl (true: Laden von getSubLessonCount und getSubFilecardCount, sonst false)
     * @return Liste von BYLessons
     */
    public List<BYLesson> loadLessons(BYLesson lesson, boolean loadAnzahl)
    {
        // Only direct, live, non-multimedia children are returned; grandchildren need another
        // call.
        if (!loadAnzahl)
            return super.loadEntities(SQL_SELECT_LESSONS + " WHERE multimedia = 0 AND fk_lesson_id=? AND deleted = 0 ORDER BY order_id", new String[] { "" + lesson.getLessonId() }, new BYLessonRowMapper());
        else
            return super.loadEntities(SQL_SELECT_LESSONS_FOR_CATALOG + " WHERE multimedia = 0 AND fk_lesson_id=? AND deleted = 0 ORDER BY order_id", new String[]{"" + lesson.getLessonId()}, new BYLessonCatalogRowMapper());
    }

    /*****************************************************************************************************************
     * Load all selectable sub lessons of the given parent lesson
     *
     * @param parentLessonId
     * @param loadAnzahl     (true: Laden von getSubLessonCount und getSubFilecardCount, sonst false)
     * @return List of selectable lessons
     ****************************************************************************************************************/
    public List<BYLesson> loadLessons(long parentLessonId, boolean loadAnzahl)
    {
        // Same query as the BYLesson overload, for callers that have only the parent's id.
        if (!loadAnzahl)
            return super.loadEntities(SQL_SELECT_LESSONS + " WHERE multimedia = 0 AND fk_lesson_id=? AND deleted = 0 ORDER BY order_id", new String[] { "" + parentLessonId }, new BYLessonRowMapper());
        else
            return super.loadEntities(SQL_SELECT_LESSONS_FOR_CATALOG + " WHERE multimedia = 0 AND fk_lesson_id=? AND deleted = 0 ORDER BY order_id", new String[]{"" + parentLessonId}, new BYLessonCatalogRowMapper());
    }

    /*****************************************************************************************************************
     * Load all selectable top level lessons of a category
     *
     * @param category
     * @return List of selectable lessons
     ****************************************************************************************************************/
    public List<BYLesson> loadLessonsWithoutMedias(BYCategory category)
    {
        // Like loadLessons(category, false) but with multimedia lessons left out.
        return super.loadEntities(SQL_SELECT_LESSONS + " WHERE multimedia = 0 AND fk_category_id=? AND fk_lesson_id=0 AND deleted = 0 ORDER BY order_id", new String[]{"" + category.getCategoryId()}, new BYLessonRowMapper());
    }

    /*****************************************************************************************************************
     * Load all lessons
     * @param loadAnzahl (true: Laden von getSubLessonCount und getSubFilecardCount, sonst false)
     * @return List of lessons
     ****************************************************************************************************************/
    public List<BYLesson> loadLessonsAndMediaLessons(BYLesson lesson, boolean loadAnzahl)
    {
        // Unlike loadLessons(lesson, …), multimedia sub-lessons are included here.
        if (!loadAnzahl)
            return super.loadEntities(SQL_SELECT_LESSONS + " WHERE fk_lesson_id=? AND deleted = 0 ORDER BY order_id", new String[] { "" + lesson.getLessonId() }, new BYLessonRowMapper());
        else
            return super.loadEntities(SQL_SELECT_LESSONS_FOR_CATALOG + " WHERE fk_lesson_id=? AND deleted = 0 ORDER BY order_id", new String[]{"" + lesson.getLessonId()}, new BYLessonCatalogRowMapper());
    }

    /*****************************************************************************************************************
     * Load unique lesson for the cloud_id
     *
     * @param cloudId the cloud_id of the lesson
     * @return lesson object
     ****************************************************************************************************************/
    public BYLesson loadLessonForCloudId(long cloudId)
    {
        return loadEntity(SQL_SELECT_LESSONS + " WHERE lesson_cloud_id=?", new String[] { "" + cloudId }, new BYLessonRowMapper());
    }

    /*****************************************************************************************************************
     * Load unique lesson for the lesson_id
     *
     * @param lessonId the DB id of the lesson
     * @return lesson object
     ****************************************************************************************************************/
    public BYLesson loadLessonForId(long lessonId)
    {
        return loadEntity(SQL_SELECT_LESSONS + " WHERE lesson_id=?", new String[] { "" + lessonId }, new BYLessonRowMapper());
    }

    /*****************************************************************************************************************
     * Load the lesson id from the lesson cloud id
     * @param lessonCloudId
     * @return the lesson id
     ****************************************************************************************************************/
    public Long loadIdForCloudId(long lessonCloudId)
    {
        // Delegates to the generic base-class lookup, passing this table's id and cloud-id column
        // names.
        return super.loadEntityIdForCloudId("lesson_id", "by_lesson", "lesson_cloud_id", lessonCloudId);
    }

    /*****************************************************************************************************************
     * Retrieves all lessons and writes their values to the output stream for synchronization
     * @param os
     * @throws Exception
     ****************************************************************************************************************/
    public void sendLessonsForSync(OutputStream os) throws Exception
    {
        // The string array gives the element name and the labels for the two selected columns, in
        // SELECT order.
        writeFieldsForSyncToOutputStream(os, SQL_SELECT_LESSONS_FOR_SYNC, new String[] { "lesson", "cloudID", "lastModified" });
    }

    /*****************************************************************************************************************
     * Removes the changed flag for every lesson
     ****************************************************************************************************************/
    public void removeChangedFlags()
    {
        removeChangedFlags("by_lesson");
    }

    /*****************************************************************************************************************
     * Removes the changed flag for deleted lessons
     ****************************************************************************************************************/
    public void removeDeletedChangedFlags()
    {
        removeChangedFlagsByDeleted("by_lesson");
    }

    /*****************************************************************************************************************
     * Returns the lesson Ids for the given cloud Ids
     *
     * @param cloudIds List of cloudIds
     * @return List of lesson ids
     ****************************************************************************************************************/
    public List<Long> loadIdsForCloudIds(List<Long> cloudIds)
    {
        // Without this guard the loop below adds no comma, replaceFirst finds nothing to turn into
        // "(", and the query ends in "IN )".
        if (cloudIds.isEmpty())
            return new ArrayList<Long>();
        String cIds = "";
        for (Long cId : cloudIds)
        {
            // Builds a leading-comma list; for cloud ids 5 and 9 this gives ",5,9".
            cIds += "," + cId;
        }
        // The first comma becomes the opening parenthesis, so ",5,9" becomes "(5,9)", ready for
        // the IN clause.
        cIds = cIds.replaceFirst(",", "(") + ")";
        return super.loadEntities("SELECT lesson_id FROM by_lesson WHERE lesson_cloud_id IN " + cIds, null, new BYMapperCursorToObject<Long>()
        {
            @Override
            public Long createNewEntityFrom(Cursor cursor)
            {
                // The query selects only lesson_id, so column 0 is that id.
                return cursor.getLong(0);
            }
        });
    }

    /*****************************************************************************************************************
     * Increases the order_ids of all sub lessons of the given lesson by one
     * @param lesson the corresponding Lesson
     * @throws Exception
     ****************************************************************************************************************/
    public void increaseAllOrderIDBy(BYLesson lesson) throws Exception{

        // The update runs in its own transaction; endTransaction in finally commits only if
        // setTransactionSuccessful was reached, so on failure the shift is rolled back after the
        // error is logged and rethrown.
        try
        {
            database.beginTransaction();
            // Arguments must follow placeholder order: last_modified timestamp first, then the
            // parent lesson_id.
            database.execSQL(INCREASE_ALL_LESSON_ORDERIDS_BY_LESSON, new String[]{
                    "" + System.currentTimeMillis(),
                    "" + lesson.getLessonId()
            });
            database.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            BYLogger.log("BYLessonDao increaseAllOrderIDBy", BYLogSettings.Module.DAO, BYLogSettings.Level.e, ExceptionUtils.getStackTrace(e));
            throw e;
        }
        finally
        {
            database.endTransaction();
        }
    }

    /*****************************************************************************************************************
     * Increases the order_ids of all lessons of the given category by one
     * @param category the corresponding Category
     * @throws Exception
     ****************************************************************************************************************/
    public void increaseAllOrderIDBy(BYCategory category) throws Exception{

        try
        {
            database.beginTransaction();
            // Bind order is the timestamp, then the category id, matching
            // INCREASE_ALL_LESSON_ORDERIDS_BY_CATEGORY.
            database.execSQL(INCREASE_ALL_LESSON_ORDERIDS_BY_CATEGORY, new String[]{
                    "" + System.currentTimeMillis(),
                    "" + category.getCategoryId()
            });
            database.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e, ExceptionUtils.getStackTrace(e));
            throw e;
        }
        finally
        {
            database.endTransaction();
        }
    }


    /********************************************************************************************************************************
     * Lädt alle lesson_cloud_id und lesson_id als Hashmap
     */
    public HashMap<Long, Long> loadLessonIDsWithCloudId(){
        // Key is lesson_cloud_id and value is the local lesson_id; if two rows share a cloud id,
        // the later row read overwrites the earlier one.
        HashMap<Long, Long> lessonIDs = new HashMap<Long, Long>();
        try
        {
            Cursor cursor = database.rawQuery(SELECT_LESSON_ID_AND_CLOUDID, null);
            while (cursor.moveToNext()) {
                lessonIDs.put(cursor.getLong(cursor.getColumnIndex("lesson_cloud_id")), cursor.getLong(cursor.getColumnIndex("lesson_id")));
            }
            cursor.close();
        }
        catch (Exception e)
        {
            // Errors are only logged; the caller gets whatever entries were read before the
            // failure.
            BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e, "loadCardIDWithCloudId  " + ExceptionUtils.getStackTrace(e));
        }
        return lessonIDs;
    }

    /*****************************************************************************************************************
     * Speichert das übergebene Lesson in der Datenbank
     * @throws Exception
     ****************************************************************************************************************/
    public void saveLesson(BYLesson lesson) throws Exception
    {
        // The single-lesson insert does not check whether the cloud id already exists, unlike
        // saveLessons.
        BYLessonRowMapper rowMapper = new BYLessonRowMapper();

        BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.i, "saved lesson");
        database.beginTransaction();
        try
        {
            rowMapper.bindDataToStatement(lesson, insertStatementLesson);
            // executeInsert returns the new row id, and only a positive value is written back to
            // the lesson.
            Long databaseId = insertStatementLesson.executeInsert();
            if (databaseId != null && databaseId > 0)
                lesson.setLessonId(databaseId);
            else
                BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e, "saveLesson(): No valid databaseId returned!");
            database.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e, "Couldn't save lesson " + ExceptionUtils.getStackTrace(e) + e.getCause());
            throw e;
        }
        finally
        {
            database.endTransaction();
        }
        // Runs after the transaction has ended and only if no exception was thrown, so the
        // statistics entry is never added for a failed insert.
        MeltaVex2.dataManager().getStatisticsOverviewDAO().addLesson(lesson);
    }

    /*****************************************************************************************************************
     * Save all given lessons
     * @param lessons
     * @throws Exception
     ****************************************************************************************************************/
    public void saveLessons(List<BYLesson> lessons) throws Exception{
        BYLessonRowMapper rowMapper = new BYLessonRowMapper();

        // Both maps are loaded before the transaction and are not updated with rows inserted
        // below; a parent inserted in this batch is found later by resolveReferences' scan of
        // earlier list entries.
        HashMap<Long, Long> categoryIDs = MeltaVex2.dataManager().getCategoryDAO().loadCategoryIDsWithCloudId();
        HashMap<Long, Long> lessonIDs = loadLessonIDsWithCloudId();
        database.beginTransaction();
        try
        {
            int i = 0;
            // i only advances after a lesson is saved. A lesson that cannot be resolved is removed
            // and may be appended at the end, so it is retried after the lessons that follow it.
            // Example: [C child of P, P] with P new: C is moved to give [P, C], P is inserted and
            // gets an id, then C finds P at index 0.
            while (i < lessons.size()){
                BYLesson lesson = lessons.get(i);
                if(resolveReferences(lessons, lesson, categoryIDs, lessonIDs, i)){
                    // A cloud id already in the table means an update of that local row instead of
                    // a new insert.
                    if (lessonIDs.containsKey(lesson.getCloudId()))
                    {
                        lesson.setLessonId(lessonIDs.get(lesson.getCloudId()));
                        updateLesson(lesson);
                    }
                    else
                    {
                        rowMapper.bindDataToStatement(lesson, insertStatementLesson);
                        Long databaseId = insertStatementLesson.executeInsert();
                        if (databaseId != null && databaseId > 0)
                        {
                            lesson.setLessonId(databaseId);
                        }
                        else
                            BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e, "saveLesson(): No valid databaseId returned!");
                    }
                    i++;
                }
                else{
                    // The next lesson moves up to index i, so i stays unchanged
                    lessons.remove(lesson);
                    // A lesson is retried only if its parent is still somewhere in the list. If
                    // not, it is dropped without being saved or logged.
                    if(revolveReferencesInList(lessons, lesson)){
                        // A lesson whose category cloud id has no local category is also dropped,
                        // since it could never resolve.
                        if(categoryIDs.get(lesson.getCategoryCloudId()) != null){
                            lessons.add(lesson);
                        }
                    }
                }
            }
            // The whole batch commits or rolls back together, including updates made through
            // updateLesson.
            database.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e, "Couldn't save lessons" + ExceptionUtils.getStackTrace(e));
            throw e;
        }
        finally
        {
            database.endTransaction();
        }
    }

    /*****************************************************************************************************************
     * Löst bei übermittelnden Lessons den Lesson-Bezug auf
     * @param lessonList
     * @param lesson
     * @return den Erfolg des Auflösens
     ***************************************************************************************************************/
    protected boolean revolveReferencesInList(List<BYLesson> lessonList, BYLesson lesson){
        // True as soon as any entry's cloud id equals this lesson's parent cloud id; false when
        // the parent cloud id is null.
        for (BYLesson savedLesson : lessonList){
            if ((lesson.getSuperLessonCloudId() != null) && (lesson.getSuperLessonCloudId().equals(savedLesson.getCloudId()))){
                return true;
            }
        }
        return false;
    }

    /*****************************************************************************************************************
     * Löst bei der übermittelnden Lesson den Bezug auf
     * @param lessonList
     * @param lesson
     * @param categoryIDs
     * @param lessonIDs
     * @param index
     * @return den Erfolg des Auflösens
     ***************************************************************************************************************/
    protected boolean resolveReferences(List<BYLesson> lessonList, BYLesson lesson, HashMap<Long, Long> categoryIDs, HashMap<Long, Long> lessonIDs, int index){
        Long idLesson = null;
        // A null or 0 parent cloud id means a top-level lesson, so no parent lookup is needed.
        if(lesson.getSuperLessonCloudId() != null && lesson.getSuperLessonCloudId() != 0){
            // Parents that existed before this batch are found in the preloaded map.
            idLesson = lessonIDs.get(lesson.getSuperLessonCloudId());
            if(idLesson != null){
                lesson.setSuperLessonId(idLesson);
            }
            else {
                // Otherwise only entries before index are scanned, since those were already saved
                // in this pass. Entries with lesson id 0 are skipped, and the loop does not stop
                // early, so the last match wins.
                for (int j = 0; j < index; j++) {
                    BYLesson savedLesson = lessonList.get(j);
                    if (lesson.getSuperLessonCloudId().longValue() == savedLesson.getCloudId().longValue() && savedLesson.getLessonId() != 0) {
                        idLesson = savedLesson.getLessonId();
                        lesson.setSuperLessonId(idLesson);
                    }
                }
            }
        }
        // The category id is set whenever it resolves, even if the method then returns false
        // because the parent is still unresolved.
        Long idCategory = categoryIDs.get(lesson.getCategoryCloudId());
        if(idCategory != null){
            lesson.setCategoryId(idCategory);
            // Success needs a category plus either a resolved parent or no parent. For example,
            // parent cloud id 0 with a known category returns true.
            if(idLesson != null || lesson.getSuperLessonCloudId() == null || lesson.getSuperLessonCloudId() == 0){
                return true;
            }
        }
        return false;
    }

    /*****************************************************************************************************************
     * Updates all given lessons
     *
     * @param lessons
     * @throws Exception
     ****************************************************************************************************************/
    public void updateLessons(List<BYLesson> lessons) throws Exception
    {
        // Each lesson is updated separately; this method opens no transaction around the loop.
        for (BYLesson b : lessons)
        {
            updateLesson(b);
        }
    }

    /*****************************************************************************************************************
     * Updates given lesson
     *
     * @param lesson
     * @throws Exception
     ****************************************************************************************************************/
    public void updateLesson(BYLesson lesson) throws Exception
    {
        // Matches on the local lesson_id, so the lesson must already carry its database id.
        super.updateEntity("by_lesson", lesson, new BYLessonRowMapper(), "lesson_id = ?", new String[] { "" + lesson.getLessonId() });
    }

    /*****************************************************************************************************************
     * Stellt Lessons "deleted=1" her, wenn Lesson noch Filecards oder Lesson enthalten, die "deleted=0" sind
     * @return int Anzahl der affected Lessons
     ****************************************************************************************************************/
    public int reactivateLessons(){
        // Lessons "deleted=1" her, wenn sie "deleted=0" Filecards enthalten
        ContentValues values = new ContentValues();
        values.put("deleted", 0);
        // Soft-deleted lessons that still hold live filecards are set back to deleted=0. The
        // changed flag and last_modified are left as they were.
        int numAffectedRows = database.update("by_lesson", values, "deleted = 1 AND lesson_id IN (" +
                "SELECT fk_lesson_id FROM by_filecard WHERE deleted = 0)", null);

        // Lessons "deleted=1" her, wenn sie "deleted=0" Lessons enthalten
        numAffectedRows += database.update("by_lesson", values, "deleted = 1 AND lesson_id IN (" +
                "SELECT fk_lesson_id FROM by_lesson WHERE deleted = 0)", null);

        // A row revived by the first update no longer matches deleted = 1, so it is not counted
        // twice in this total.
        BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.d, "reactivateLesson(): Rows affected = " + numAffectedRows);
        return numAffectedRows;
    }

    public List<BYLesson> loadLessonForLearnSelection(BYCategory category, int meltaVexLearnmethodID, long groupID){
        // groupID is bound to l.fk_lesson_id, so it selects the parent lesson whose non-multimedia
        // children are in the learn selection; 0 selects top-level lessons.
        String query = "SELECT " +
                "*" +
                " FROM " +
                "by_learn_selection ls, " +
                "by_learn_selection_lesson lsl, " +
                "by_lesson l  WHERE " +
                "ls.fk_category_id = ? AND " +
                "ls.fk_learn_method_id = ? AND " +
                "ls.learn_selection_id = lsl.fk_learn_selection_id " +
                " AND l.lesson_id = lsl.fk_lesson_id " +
                " AND l.multimedia = 0" +
                " AND l.fk_lesson_id = ?" +
                " ORDER BY l.order_id ASC";
        return super.loadEntities(query,
                new String[]{
                        ""+category.getCategoryId(),
                        ""+meltaVexLearnmethodID,
                        ""+groupID
                },
                new BYLessonRowMapper());
    }

    /**************************************************************************************
     * Load all lessons for upload, that has changes and aren't deleted
     *
     * @return Liste von BYLessons
     **************************************************************************************/
    public List<BYLesson> loadLessonsForUpload()
    {
        // The fragment starts with a space because it goes through loadLessons, and it selects
        // live lessons that carry the changed flag.
        return loadLessons(" WHERE changed = 1 AND deleted = 0");
    }

    public List<Map<String, Long>> loadDeletedLessonsForUpload()
    {
        // Each entry holds a "cloudID" and a "lastModified" value. On error it is logged and the
        // entries read so far are returned.
        List<Map<String, Long>> idsAndChanges = new ArrayList<Map<String, Long>>();
        try
        {
            Cursor cursor = database.rawQuery(SQL_SELECT_LESSONS_TO_DELETE, null);
            while (cursor.moveToNext())
            {
                Map<String, Long> item = new HashMap<String, Long>();
                item.put("cloudID", cursor.getLong(cursor.getColumnIndex("lesson_cloud_id")));
                item.put("lastModified", cursor.getLong(cursor.getColumnIndex("last_modified")));
                idsAndChanges.add(item);
            }
            cursor.close();
        }
        catch (Exception e)
        {
            BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e, SQL_SELECT_LESSONS_TO_DELETE + " " + ExceptionUtils.getStackTrace(e));
        }
        return idsAndChanges;
    }

    /**
     * Stattet alle SubLessons mit der LernpaketReferenz (learnGroupExam_ref) ihrer Super-Lesson aus.
     */
	public void addLearnGroupExamRefToAllSubLessons() {
		SQLiteStatement stmnt  = null;
		long changes = 0;
		// All passes run in one transaction, so either every propagated value is committed or none
		// is.
		try {
			database.beginTransaction();
			// Solange die Query ausführen, bis nichts mehr geändert wurde 
			do {
				// The statement from the previous pass is closed before a new one is compiled.
				if(stmnt != null){
					stmnt.close();
				}
				// Each pass copies a parent's learnGroupExam_ref into children whose value is
				// still 0 and differs from the parent's. A top-level lesson has no parent row, so
				// the subquery yields NULL, the comparison is not true and the row stays
				// unchanged.
				database.execSQL(	"UPDATE by_lesson SET learnGroupExam_ref = " + 
						"(SELECT learnGroupExam_ref FROM by_lesson l1 WHERE l1.lesson_id = by_lesson.fk_lesson_id) " + 
						"WHERE learnGroupExam_ref = 0 AND learnGroupExam_ref != " + 
						"(SELECT learnGroupExam_ref FROM by_lesson l1 WHERE l1.lesson_id = by_lesson.fk_lesson_id)" + 
						";");
				
				// changes() reports how many rows the preceding UPDATE on this connection
				// modified. The loop repeats until a pass changes nothing, so values move down
				// nested chains over several passes.
				stmnt = database.compileStatement("SELECT changes()");
				changes = stmnt.simpleQueryForLong();
			} while(changes > 0);
           database.setTransactionSuccessful();
		} catch (Exception e) {
			BYLogger.log("BYLessonDao addLearnGroupExamRefToAllSubLessons", BYLogSettings.Module.DAO, BYLogSettings.Level.e,
                    ExceptionUtils.getStackTrace(e));
            throw e;
		}
		finally
        {
			// Closes the statement left from the last pass, including when an exception ended the
			// loop early.
			if(stmnt != null)
				stmnt.close();
            database.endTransaction();
        }
	}

    /**
     * Lädt die Super Lessons, bis keine weitere Super Lesson gefunden wird
     * @param lesson
     * @return List of {@link BYLesson} inkl. der SuperLessen
     */
	public List<BYLesson> loadParents(BYLesson lesson){
		List<BYLesson> list = new ArrayList<BYLesson>();
		// Walks up through getSuperLessonId until loadLessonForId returns null, which ends the
		// loop at the root.
		while(lesson != null){
			list.add(lesson);
			lesson = MeltaVex2.dataManager().getLessonDAO().loadLessonForId(lesson.getSuperLessonId());
		}
        // The list was filled from the given lesson upward, so reversing puts the root first and
        // the given lesson last.
        Collections.reverse(list);
		return list;
	}

    /**
     * Lädt alle Lesson ids, die in dieser und allen anderen Lessons vorkommen
     * @param lesson
     */
    public List<Long> loadChildLessonIdsRecursive(BYLesson lesson){
        // Collects ids depth-first, with each lesson's id added before those of its children.
        List<Long> list = new ArrayList<Long>();
        loadChildLessonIdsRecursion(lesson, list);
        return list;
    }

    private void loadChildLessonIdsRecursion(BYLesson lesson, List<Long> list){
        list.add(lesson.getLessonId());
        // loadLessons(lesson, true) skips multimedia and deleted lessons, so their ids and those
        // of their children are not collected.
        for (BYLesson l : loadLessons(lesson, true)){
            loadChildLessonIdsRecursion(l, list);
        }
    }

    /**
     * Lösches ein Lesson
     *
     * @param lesson
     */
    public void deleteLesson(BYLesson lesson){
        // Wraps one lesson in a list so both entry points share the same path.
        List<BYLesson> allLessons = new ArrayList<BYLesson>();
        allLessons.add(lesson);
        deleteLesson(allLessons);
    }

    public void deleteLesson(List<BYLesson> allLessons){
        // A null list is ignored; each entry is then deleted along with its subtree.
        if (allLessons == null)
            return;
        for(BYLesson lesson : allLessons){
            deleteSubLesson(lesson);
        }
    }

    public void deleteSubLesson(BYLesson lesson){
        // A null lesson is ignored, and its filecards are not touched either.
        if(lesson == null)
            return;
        try
        {
            //SubLesson
            List<BYLesson> subLessons = loadLessons("WHERE fk_lesson_id=" +lesson.getLessonId()+ " AND deleted=0 ORDER BY order_id");
            for (BYLesson subLesson : subLessons)
            {
                // The recursive call marks the sub-lesson and its subtree deleted first. The lines
                // below then mark the same sub-lesson again with a newer timestamp.
                deleteSubLesson(subLesson);
                database.beginTransaction();
                subLesson.setChanged(true);
                subLesson.setLastModified(System.currentTimeMillis());
                subLesson.setDeleted(true);
                updateLesson(subLesson);
                database.setTransactionSuccessful();
                database.endTransaction();
            }
            //Media if existing
            if(lesson.isMultimedia()){
                // A multimedia lesson's media record is also flagged deleted through the media
                // DAO.
                BYMedia media = MeltaVex2.dataManager().getMediaDAO().loadMedia(lesson);
                MeltaVex2.dataManager().getMediaDAO().setMediaOnDeleted(media);
            }
            // Statistics overview entry
            MeltaVex2.dataManager().getStatisticsOverviewDAO().deleteLessonFromStatisticsOverviewTable(lesson);
            // The lesson is marked only after its subtree, media and statistics entry have been
            // handled.
            database.beginTransaction();
            lesson.setChanged(true);
            lesson.setLastModified(System.currentTimeMillis());
            lesson.setDeleted(true);
            updateLesson(lesson);
            database.setTransactionSuccessful();
        }
        catch (Throwable e)
        {
            // Throwable is caught and only logged, so callers are not told about a failed
            // deletion.
            BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e, "Couldn't delete(update) lessens" + ExceptionUtils.getStackTrace(e));
        }
        finally
        {
            // Ends a transaction only when this thread still holds the lock, which covers a
            // failure after beginTransaction without ending a transaction twice on success.
            if (database.isOpen() && database.isDbLockedByCurrentThread())
                database.endTransaction();
        }
        //Filecards
        MeltaVex2.dataManager().getFilecardDAO().deleteFilecard(MeltaVex2.dataManager().getFilecardDAO().loadFilecards(lesson));

    }

}
