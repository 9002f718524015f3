/*
 * Reads and writes flashcard rows in by_filecard over an SQLCipher database, along with their
 * dependent rows in by_choice, by_cloze_item and by_filecard_statistics. Four insert statements
 * are compiled once in the constructor and rebound for every row, so all save methods share them.
 * Deletion is soft: a card gets deleted = 1, changed = 1 and a fresh last_modified, and the sync
 * queries pick rows by those flags. insertNewFilecard chains the order shift, the insert,
 * learn-method creation and statistics setup through other DAOs reached via
 * MeltaVex2.dataManager(). Multi-row writes run inside one database transaction, so a failure
 * rolls back the whole batch.
 */
package com.meltavex.meltavex2.persistence.dao;

import android.database.Cursor;
import android.util.Log;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.util.BYInstallationIDUtil;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYChoice;
import com.meltavex.meltavex2.model.BYClozeInputItem;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardCloze;
import com.meltavex.meltavex2.model.BYFilecardMultipleChoice;
import com.meltavex.meltavex2.model.BYFilecardStatistics;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.model.BYMedia;
import com.meltavex.meltavex2.persistence.dao.mapper.BYChoiceRowMapper;
import com.meltavex.meltavex2.persistence.dao.mapper.BYClozeRowMapper;
import com.meltavex.meltavex2.persistence.dao.mapper.BYFilecardRowMapper;
import com.meltavex.meltavex2.persistence.dao.mapper.BYFilecardStatisticsRowMapper;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class BYFilecardDAO extends BYDAOAbstract {

    private static final String SELECT_FILECARD = "SELECT * FROM by_filecard";
    private static final String SELECT_FILECARD_ID = "SELECT filecard_id FROM by_filecard";
    private static final String SELECT_FILECARD_ID_AND_CLOUDID = "SELECT filecard_id, filecard_cloud_id FROM by_filecard";
    private static final String SELECT_FILECARDS_FOR_SYNC = "SELECT filecard_cloud_id, last_modified FROM by_filecard WHERE filecard_cloud_id IS NOT NULL";
    /**
     * Matches cards that were soft-deleted locally and not yet cleared of their changed flag;
     * loadDeletedFilecardsForUpload reads these rows.
     */
    private static final String SELECT_FILECARDS_TO_DELETE = "SELECT filecard_cloud_id, last_modified FROM by_filecard WHERE changed = 1 AND deleted = 1";
    private static final String SELECT_CHOICE = "SELECT * FROM by_choice";
    private static final String SELECT_CLOZE_ITEM = "SELECT * FROM by_cloze_item";
    /**
     * Changed but still live cards: loadFilecardsForUpload returns them, and
     * existUnsyncedFilecards tests whether there are any.
     */
    private static final String SELECT_UNSYNCED_FILECARDS = "SELECT * FROM by_filecard WHERE changed = 1 AND deleted = 0";
    /**
     * The first placeholder takes the modification time and the second the lesson id. Every live
     * card of that lesson moves down one position and is marked changed.
     */
    private static final String INCREASE_ALL_FILECARD_ORDERIDS_BY_LESSON = "UPDATE by_filecard SET order_id = (order_id + 1), changed = 1, last_modified = ? " +
            "WHERE  fk_lesson_id = ? AND deleted = 0";
    /**
     * A zero expiration_date never matches, so zero means no expiry. With now = 1000, a card
     * expiring at 900 is disabled, while cards at 0 or 1100 stay.
     */
    private static final String DISABLE_EXPIRED_FILECARDS = "UPDATE by_filecard SET deleted = 1 WHERE expiration_date <= ? AND expiration_date > 0 " +
            " AND deleted = 0;";
    private static final String FAVOUR_FILECARD = "UPDATE by_filecard SET favourite = ? WHERE filecard_id = ?";

    /**
     * Each statement is an INSERT without a column list. Its placeholder count (17, 5, 6, 8) must
     * therefore equal the column count of its table, in table order.
     */
    private final SQLiteStatement insertStatementFilecard;
    private final SQLiteStatement insertStatementMultipleChoice;
    private final SQLiteStatement insertStatementClozeItem;
    private final SQLiteStatement insertStatementFilecardStatistics;

    public BYFilecardDAO(SQLiteDatabase database) {
        super(database);
        this.insertStatementFilecard = database.compileStatement("INSERT INTO by_filecard VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        this.insertStatementMultipleChoice = database.compileStatement("INSERT INTO by_choice VALUES (?,?,?,?,?)");
        this.insertStatementClozeItem = database.compileStatement("INSERT INTO by_cloze_item VALUES (?,?,?,?,?,?)");
        this.insertStatementFilecardStatistics = database.compileStatement("INSERT INTO by_filecard_statistics VALUES (?,?,?,?,?,?,?,?)");
    }

    /**
     * Passes the table name and separate clauses to the base loader; limit is SQLite's LIMIT text,
     * such as "20,10".
     */
    private List<BYFilecard> loadFilecards(String whereClause, String[] selectionArgs,
                                           String groupBy, String havingBy, String orderBy,
                                           String limit) {
        return super.loadEntities("by_filecard", null, whereClause, selectionArgs,
                groupBy, havingBy, orderBy, limit, new BYFilecardRowMapper());
    }

    public List<BYFilecard> loadFilecards() {
        return super.loadEntities(SELECT_FILECARD, null, new BYFilecardRowMapper());
    }

    public List<BYFilecard> loadFilecardsForUpload() {
        return super.loadEntities(SELECT_UNSYNCED_FILECARDS, null, new BYFilecardRowMapper());
    }

    /**
     * Each map holds the keys cloudID and lastModified. On any error the failure is logged and
     * whatever was collected so far is returned, which is an empty list if the query itself
     * failed.
     */
    public List<Map<String, Long>> loadDeletedFilecardsForUpload() {
        List<Map<String, Long>> mapList = new ArrayList<Map<String, Long>>();

        try {
            Cursor cursor = database.rawQuery(SELECT_FILECARDS_TO_DELETE, null);

            while (cursor.moveToNext()) {
                Map<String, Long> map = new HashMap<String, Long>();
                map.put("cloudID", cursor.getLong(cursor.getColumnIndex("filecard_cloud_id")));
                map.put("lastModified", cursor.getLong(cursor.getColumnIndex("last_modified")));

                mapList.add(map);
            }

            cursor.close();
        } catch (Exception e) {
            BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e
                    , SELECT_FILECARDS_TO_DELETE + " " + ExceptionUtils.getStackTrace(e));
        }

        return mapList;
    }

    /**
     * Hands the sync query and the field labels to the base writer, which streams the result to
     * outputStream; errors propagate to the caller.
     */
    public void sendFilecardsForSync(OutputStream outputStream) throws Exception {
        String[] fields = new String[]{"textCard", "cloudID", "lastModified"};
        super.writeFieldsForSyncToOutputStream(outputStream, SELECT_FILECARDS_FOR_SYNC, fields);
    }

    /**
     * The id is passed as a string bind argument; the base loadEntity decides what comes back when
     * no row matches.
     */
    public BYFilecard loadFilecardForId(long filecardId) {
        String whereClause = " filecard_id=? ";
        String[] selectionArgs = new String[]{filecardId + ""};

        return super.loadEntity(SELECT_FILECARD + " WHERE " + whereClause, selectionArgs, new BYFilecardRowMapper());
    }

    public BYFilecard loadFilecardForCloudId(long cloudId) {
        String whereClause = " filecard_cloud_id=? ";
        String[] selectionArgs = new String[]{cloudId + ""};

        return super.loadEntity(SELECT_FILECARD + " WHERE " + whereClause, selectionArgs, new BYFilecardRowMapper());
    }

    public List<BYFilecard> loadFilecards(BYLesson lesson) {
        return loadFilecards(lesson, -1, 0);
    }

    /**
     * limit -1 with offset 0 means all live cards of the lesson. Otherwise the SQLite form
     * "offset,limit" is built: offset 20 and limit 10 give "20,10", the 21st to 30th cards by
     * order_id. A negative limit in SQLite means no upper bound.
     */
    public List<BYFilecard> loadFilecards(BYLesson lesson, int limit, int offset) {
        if (limit == -1 && offset == 0) {
            String whereClause = " fk_lesson_id = ? AND deleted = ? ";
            String[] selectionArgs = new String[]{lesson.getLessonId() + "", "0"};
            String orderBy = "order_id ASC";

            return loadFilecards(whereClause, selectionArgs, null, null, orderBy, null);
        } else {
            String whereClause = " fk_lesson_id = ? AND deleted = ? ";
            String[] selectionArgs = new String[]{lesson.getLessonId() + "", "0"};
            String orderBy = "order_id ASC";
            String newLimit = offset + "," + limit;
            return loadFilecards(whereClause, selectionArgs, null, null, orderBy, newLimit);
        }
    }

    /**
     * Counts only live cards. Any error is logged and 0 is returned, so a failure looks the same
     * as having no cards.
     */
    public int loadActiveCardCount(){
        try {
            Cursor cursor = database.rawQuery("SELECT count(*) as number FROM by_filecard WHERE deleted = 0", null);
            cursor.moveToNext();

            int number = cursor.getInt(cursor.getColumnIndex("number"));
            cursor.close();

            return number;
        } catch (Exception e) {
            BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e
                    , "SELECT count(*) as number FROM by_filecard WHERE deleted = 0 " + ExceptionUtils.getStackTrace(e));

            return 0;
        }
    }

    /**
     * Unlike loadActiveCardCount, this also counts soft-deleted rows and rethrows on error instead
     * of returning a default.
     */
    public boolean isTableEmpty() throws Exception {
        try {
            Cursor cursor = database.rawQuery("SELECT count(*) as number FROM by_filecard", null);
            cursor.moveToNext();

            long number = cursor.getLong(cursor.getColumnIndex("number"));
            cursor.close();

            return number == 0;
        } catch (Exception e) {
            BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e,
                    "SELECT count(*) as number FROM by_filecard " + ExceptionUtils.getStackTrace(e));
            throw e;
        }
    }

    /**
     * Returns the ids of live cards in the same lesson as filecardId, sorted by order_id. An
     * unknown id makes the subquery yield NULL, nothing matches, and the list is empty.
     */
    public List<Integer> loadAllIdsFromFileCardId(long filecardId) {
        List<Integer> integerList = new ArrayList<Integer>();
        String query =
                SELECT_FILECARD_ID + " WHERE fk_lesson_id = " +
                        "(SELECT fk_lesson_id FROM by_filecard" +
                        " WHERE filecard_id = ? ) AND deleted = 0 order by order_id";
        try {
            Cursor cursor = database.rawQuery(query, new String[]{filecardId + ""});

            while (cursor.moveToNext()) {
                integerList.add(cursor.getInt(cursor.getColumnIndex("filecard_id")));
            }
            cursor.close();

        } catch (Exception e) {
            BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e, query + " " + ExceptionUtils.getStackTrace(e));
        }
        return integerList;
    }

    /**
     * Keys are cloud ids and values are local ids. If two rows share a cloud id, the later row
     * overwrites the earlier one.
     */
    public HashMap<Long, Long> loadCardIDsWithCloudId() {
        HashMap<Long, Long> cloudIDsWithCardID = new HashMap<>();
        try {
            Cursor cursor = database.rawQuery(SELECT_FILECARD_ID_AND_CLOUDID, null);

            while (cursor.moveToNext()) {
                cloudIDsWithCardID.put(cursor.getLong(cursor.getColumnIndex("filecard_cloud_id")), cursor.getLong(cursor.getColumnIndex("filecard_id")));
            }
            cursor.close();
        } catch (Exception e) {
            BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e, "loadCardIDWithCloudId  " + ExceptionUtils.getStackTrace(e));
        }
        return cloudIDsWithCardID;
    }

    public List<BYChoice> loadChoices(BYFilecardMultipleChoice multipleChoiceFilecard) {
        String whereClause = " fk_filecard_id = ? ";
        String[] whereArgs = new String[]{multipleChoiceFilecard.getFilecardId() + ""};
        return super.loadEntities(SELECT_CHOICE + " WHERE " + whereClause, whereArgs, new BYChoiceRowMapper());
    }

    /**
     * The base loader builds the map from the row mapper, so its keys depend on BYClozeRowMapper.
     */
    public Map<String, BYClozeInputItem> loadClozeInputItems(BYFilecardCloze clozeFilecard) {
        String whereClause = " fk_filecard_id = ? ";
        String[] whereArgs = new String[]{clozeFilecard.getFilecardId() + ""};
        return super.loadEntitiesToMap(SELECT_CLOZE_ITEM + " WHERE " + whereClause, whereArgs, new BYClozeRowMapper());
    }

    /**
     * Loads the full rows only to test emptiness.
     */
    public boolean existUnsyncedFilecards() {
        List<BYFilecard> unsyncedFilecards = super.loadEntities(SELECT_UNSYNCED_FILECARDS, null, new BYFilecardRowMapper());
        return !unsyncedFilecards.isEmpty();
    }

    public void saveFilecard(BYFilecard filecard) throws Exception {
        List<BYFilecard> filecardList = new ArrayList<>();
        filecardList.add(filecard);

        saveFilecards(filecardList);
    }


    /**
     * The shift runs before the insert, so the new card's own order_id is not incremented. Learn
     * methods and statistics come after saveFilecard because it writes the generated id into
     * newFilecard.
     */
    public void insertNewFilecard(BYFilecard newFilecard) throws Exception{
        //First increase the order ids of the lesson's filecards
        MeltaVex2.dataManager().getFilecardDAO().increaseAllOrderID(newFilecard.getLessonId());
        //Insert the filecard to the db
        saveFilecard(newFilecard);
        //Create the default learn methods
        MeltaVex2.dataManager().getFilecardLearnMethodDAO().createLearnMethodsForFilecard(newFilecard);

        //Load and update the statistics of the new filecard
        BYFilecardStatisticsDAO filecardStatisticsDAO = MeltaVex2.dataManager().getFilecardStatisticsDAO();
        // Reads the statistics for this installation and writes them back, so the new card has a
        // stored statistics state.
        BYFilecardStatistics filecardStatistics = filecardStatisticsDAO.loadFilecardStatistics(newFilecard, BYInstallationIDUtil.getInstallationID(MeltaVex2.applicationContext));
        filecardStatisticsDAO.updateFilecardStatistics(filecardStatistics);

        MeltaVex2.dataManager().getStatisticsOverviewDAO().addFilecard(newFilecard);
    }

    /**
     * For each card, the card row goes in first, then its choices or cloze items, then a
     * statistics row keyed by the new id. Any exception is logged and rethrown, and endTransaction
     * without the success mark rolls back every card in the list.
     */
    public void saveFilecards(List<? extends BYFilecard> filecardList) throws Exception {
        BYFilecardRowMapper filecardRowMapper = new BYFilecardRowMapper();
        BYFilecardStatisticsRowMapper filecardStatisticsRowMapper = new BYFilecardStatisticsRowMapper();

        database.beginTransaction();

        try {
            for (BYFilecard filecard : filecardList) {
                filecardRowMapper.bindDataToStatement(filecard, insertStatementFilecard);
                Long filecardID = insertStatementFilecard.executeInsert();

                // executeInsert returns -1 when no row was inserted, so only a positive row id is
                // copied into the card.
                if (filecardID != null && filecardID > 0) {
                    filecard.setFilecardId(filecardID);
                }

                if (filecard instanceof BYFilecardMultipleChoice) {
                    BYFilecardMultipleChoice multipleChoiceFilecard = (BYFilecardMultipleChoice) filecard;
                    saveChoices(multipleChoiceFilecard.getChoices());
                }

                if (filecard instanceof BYFilecardCloze) {
                    BYFilecardCloze clozeFilecard = (BYFilecardCloze) filecard;
                    // Reads the id set just above, so the cloze items point to the newly inserted
                    // row.
                    saveClozeItem(clozeFilecard.getClozedMap(), filecard.getFilecardId());
                }

                // The statistics row uses the raw insert result rather than
                // filecard.getFilecardId().
                filecardStatisticsRowMapper.bindDataToStatement(filecardID, insertStatementFilecardStatistics);
                insertStatementFilecardStatistics.executeInsert();
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e
                    , "Couldn't save filecards" + ExceptionUtils.getStackTrace(e));

            throw e;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Opens no transaction of its own, so atomicity depends on the caller's. Each generated row id
     * is written back into its choice.
     */
    public void saveChoices(List<BYChoice> choices) {
        BYChoiceRowMapper choiceRowMapper = new BYChoiceRowMapper();

        for (BYChoice choice : choices) {
            choiceRowMapper.bindDataToStatement(choice, insertStatementMultipleChoice);
            Long choiceID = insertStatementMultipleChoice.executeInsert();

            if (choiceID != null && choiceID > 0) {
                choice.setChoiceId(choiceID);
            }
        }
    }

    /**
     * Map keys are ignored. Each item's card id is overwritten with filecardID before binding, so
     * items from any source attach to this card.
     */
    public void saveClozeItem(Map<String, BYClozeInputItem> clozeItemMap, long filecardID) {
        BYClozeRowMapper clozeRowMapper = new BYClozeRowMapper();

        Iterator<Map.Entry<String, BYClozeInputItem>> iterator = clozeItemMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, BYClozeInputItem> entry = iterator.next();
            BYClozeInputItem clozeItem = entry.getValue();

            clozeItem.setFilecardClozeID(filecardID);

            clozeRowMapper.bindDataToStatement(clozeItem, insertStatementClozeItem);
            insertStatementClozeItem.executeInsert();
        }
    }

    /**
     * Delegates to the base lookup with the table and column names for filecards.
     */
    public Long loadIdForCloudId(long cloudId) {
        return super.loadEntityIdForCloudId("filecard_id",
                "by_filecard",
                "filecard_cloud_id",
                cloudId);
    }

    /**
     * After updating the card row, a live multiple-choice card has all its by_choice rows deleted
     * and reinserted from the object. Deleted cards keep their choice rows, and cloze items are
     * left untouched here.
     */
    public void updateFilecard(BYFilecard filecard) throws Exception {
        super.updateEntity("by_filecard", filecard, new BYFilecardRowMapper(),
                "filecard_id = ?", new String[]{filecard.getFilecardId() + ""});

        if (filecard instanceof BYFilecardMultipleChoice && !filecard.isDeleted()) {
            BYFilecardMultipleChoice mcFilecard = (BYFilecardMultipleChoice)filecard;
            database.delete("by_choice",
                    "fk_filecard_id = " + filecard.getFilecardId(),
                    null);
            saveChoices(mcFilecard.getChoices());
        }
    }

    /**
     * Clears the changed flag on by_filecard rows through the base helper.
     */
    public void removeChangedFlags() {
        removeChangedFlags("by_filecard");
    }

    /**
     * Uses the base helper that selects rows by their deleted state.
     */
    public void removeDeletedChangedFlags() {
        removeChangedFlagsByDeleted("by_filecard");
    }

    public void deleteFilecard(BYFilecard filecard) {
        List<BYFilecard> list = new ArrayList<>();
        list.add(filecard);

        deleteFilecard(list);
    }

    /**
     * For each card: remove it from the statistics overview, mark its media deleted, then
     * soft-delete it through updateFilecard. The changed flag and timestamp make
     * SELECT_FILECARDS_TO_DELETE return it. Failures are logged, not rethrown.
     */
    public void deleteFilecard(List<BYFilecard> filecardList) {
        database.beginTransaction();

        try {
            for (BYFilecard filecard : filecardList) {
                Log.d("BYListFragment", "deleteFilecard: L-ID: " + filecard.getLessonId() + " F-ID: " + filecard.getFilecardId());
                MeltaVex2.dataManager().getStatisticsOverviewDAO().deleteFilecardFromStatisticsOverviewTable(filecard);

                List<BYMedia> mediaList = MeltaVex2.dataManager().getMediaDAO().loadMedias(filecard);


                if(!mediaList.isEmpty()){
                    for(BYMedia media : mediaList){
                        MeltaVex2.dataManager().
                                getMediaDAO().setMediaOnDeleted(media);
                    }
                }

                // These setters change the in-memory objects before the write, so they keep these
                // values even if the transaction rolls back.
                filecard.setChanged(true);
                filecard.setLastModified(System.currentTimeMillis());
                filecard.setDeleted(true);
                updateFilecard(filecard);
            }

            database.setTransactionSuccessful();
        } catch (Throwable throwable) {

            BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e
                    , "Couldn't delete(update) filecards" + ExceptionUtils.getStackTrace(throwable));

        } finally {
            // The transaction is ended only while the database is open and this thread holds its
            // lock.
            if (database.isOpen() && database.isDbLockedByCurrentThread()) {
                database.endTransaction();
            }
        }
    }

    public void reactivateFilecards(){

    }

    /**
     * Replaces both the choices and the cloze items of every card. Unlike updateFilecard, this
     * also happens for deleted cards. Any throwable is logged, not rethrown, and the batch rolls
     * back.
     */
    public void updateFilecards(List<BYFilecard> filecardList) {
        BYFilecardRowMapper filecardRowMapper = new BYFilecardRowMapper();
        database.beginTransaction();

        try {
            for (BYFilecard filecard : filecardList) {

                super.updateEntity("by_filecard", filecard, filecardRowMapper,
                        "filecard_id = ?", new String[]{filecard.getFilecardId() + ""});

                if (filecard instanceof BYFilecardMultipleChoice) {
                    BYFilecardMultipleChoice mcFilecard = (BYFilecardMultipleChoice)filecard;
                    // The card id is bound as an argument here, while the cloze delete below
                    // builds it into the SQL text.
                    database.delete("by_choice",
                            "fk_filecard_id = ?",
                            new String[]{filecard.getFilecardId() + ""});

                    saveChoices(mcFilecard.getChoices());
                }

                if (filecard instanceof BYFilecardCloze) {
                    BYFilecardCloze clozeFilecard = (BYFilecardCloze) filecard;
                    database.delete("by_cloze_item",
                            "fk_filecard_id = " + filecard.getFilecardId(),
                            null);

                    saveClozeItem(clozeFilecard.getClozedMap(), filecard.getFilecardId());
                }
            }

            database.setTransactionSuccessful();
        } catch (Throwable throwable) {

            BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e
                    , "Couldn't update filecards" + ExceptionUtils.getStackTrace(throwable));

        } finally {
            database.endTransaction();
        }
    }

    /**
     * Runs the shift in its own transaction. The error is logged and rethrown so insertNewFilecard
     * stops before inserting.
     */
    public void increaseAllOrderID(long lessonId) throws Exception{
        try {
            database.beginTransaction();
            database.execSQL(INCREASE_ALL_FILECARD_ORDERIDS_BY_LESSON, new String[]{System.currentTimeMillis()+"",lessonId+""});
            database.setTransactionSuccessful();
        } catch (Exception e){
            BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e, ExceptionUtils.getStackTrace(e));
            throw e;
        } finally{
            database.endTransaction();
        }
    }

    /**
     * Only the card id is bound, so the inserted row holds whatever the mapper derives from that
     * id alone.
     */
    public void saveStatisticToFilecard(BYFilecardStatistics filecardStatistics) throws Exception {
        BYFilecardStatisticsRowMapper mapper = new BYFilecardStatisticsRowMapper();
        database.beginTransaction();

        try {
            mapper.bindDataToStatement(filecardStatistics.getFilecardId(), insertStatementFilecardStatistics);
            insertStatementFilecardStatistics.executeInsert();

            database.setTransactionSuccessful();
        } catch (Exception e) {
            BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e
                    , "Couldn't save statistic" + ExceptionUtils.getStackTrace(e));

            throw e;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Uses the current time as the cutoff; errors are logged and rethrown.
     */
    public void disableExpiredFilecards(){
        try {
            database.beginTransaction();
            database.execSQL(DISABLE_EXPIRED_FILECARDS, new String[]{System.currentTimeMillis()+""});
            database.setTransactionSuccessful();
        } catch (Exception e){
            BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e, ExceptionUtils.getStackTrace(e));
            throw e;
        } finally{
            database.endTransaction();
        }
    }

    /**
     * Stores 1 or 0 in favourite. It does not set changed or last_modified, so the upload queries
     * do not pick up this change.
     */
    public void updateFavouriteColumn(long fileCardID, boolean toFavour){
        try {
            database.beginTransaction();
            database.execSQL(FAVOUR_FILECARD, new String[]{(toFavour?1:0)+"", fileCardID+""});
            database.setTransactionSuccessful();
        } catch (Exception e){
            BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e, ExceptionUtils.getStackTrace(e));
            throw e;
        } finally{
            database.endTransaction();
        }
    }

}
