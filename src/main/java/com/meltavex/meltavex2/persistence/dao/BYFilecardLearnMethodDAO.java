/*
 * Reads and writes the by_filecard_learn_method table, which holds one row per card and learn
 * method (ids 0 to 2) with its box, last learned time, active, deleted and changed flags. Plain
 * reads go through loadEntities or loadEntity with a BYFilecardLearnMethodRowMapper or
 * BYFilecardRepresentationRowMapper. Sync flows in through synchronizeFilecardLearnMethods: cloud
 * card ids are mapped to local ids, rows that already exist are updated through the guarded
 * updateStatement, and the rest are inserted in one transaction. The three compiled statements are
 * built once in the constructor and reused, so their bindings carry over from one call to the
 * next. createLearnMethodsForFilecard calls fillEmptyRows before it loads, so a row exists for
 * every method.
 */
package com.meltavex.meltavex2.persistence.dao;

import android.database.Cursor;
import android.util.Log;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardLearnMethod;
import com.meltavex.meltavex2.model.BYFilecardRepresentation;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.model.BYStatisticsProspect;
import com.meltavex.meltavex2.persistence.dao.mapper.BYFilecardLearnMethodRowMapper;
import com.meltavex.meltavex2.persistence.dao.mapper.BYFilecardRepresentationRowMapper;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Kapselt die Zugriffe auf die von DAOs gemeinsam bearbeitete Tabelle
 * fuer die Lernverfahren der Lernkarten
 */
public class BYFilecardLearnMethodDAO extends BYDAOAbstract {


    /**
     * Used only by loadFilecardIDSet, which indexes its result by the learn method column.
     */
    private final String SELECT_FILECARDS = "SELECT fk_filecard_id, fk_learn_method_id FROM by_filecard_learn_method";
    /**
     * First placeholder is the learn method id, second the category id; cards reach a category
     * through their lesson.
     */
    private final String SELECT_FILECARDS_FOR_CATEGORY = "SELECT * FROM by_filecard_learn_method lm, by_filecard f, by_lesson l WHERE fk_learn_method_id = ? AND l.fk_category_id = ? AND f.fk_lesson_id = l.lesson_id AND lm.fk_filecard_id = f.filecard_id";

    /**
     * Takes ten positional values in table column order;
     * BYFilecardLearnMethodRowMapper.bindDataToStatement fills them, so a change to the table's
     * columns must be matched there.
     */
    private final SQLiteStatement insertStatement;
    /**
     * Bound and executed per incoming row in synchronizeFilecardLearnMethods.
     */
    private final SQLiteStatement updateStatement;
    /**
     * Its two placeholders both take the learn method id, one for the value to insert and one for
     * the NOT IN subquery.
     */
    private final SQLiteStatement insertFillStatement;

    private final static String SELECT_FILECARD_LEARN_METHOD = "SELECT * FROM by_filecard_learn_method";
    private final static String SELECT_FILECARD_LEARN_METHOD_FOR_SYNC = "SELECT fm.last_modified, f.filecard_cloud_id, fm.fk_learn_method_id " +
                                                                         " FROM by_filecard_learn_method fm, by_filecard f" +
                                                                         " WHERE f.filecard_id = fm.fk_filecard_id" +
                                                                         " AND f.filecard_cloud_id IS NOT NULL";

    public BYFilecardLearnMethodDAO(SQLiteDatabase database) {
        super(database);

        // Without a column list, the values map to the table's columns in their declared order.
        insertStatement = database.compileStatement("INSERT INTO by_filecard_learn_method VALUES (?,?,?,?,?,?,?,?,?,?)");
        // The last condition makes a sync update apply only when the incoming last_modified is
        // strictly newer; e.g. stored 500 and incoming 500 leaves the row unchanged, incoming 501
        // overwrites it.
        updateStatement = database.compileStatement("UPDATE by_filecard_learn_method SET " +
                "current_box = ?, " +
                "last_learned = ?, " +
                "last_modified = ?, " +
                "deleted = ?, " +
                "active =?  " +
                "WHERE fk_filecard_id = ?  " +
                "AND fk_learn_method_id = ? " +
                "AND last_modified < ?");
        // Inserts a default row (box 1, not learned, inactive, last_modified 0, not changed) for
        // each card that has no row yet for the given method, so running it again adds nothing.
        insertFillStatement = database.compileStatement("INSERT INTO by_filecard_learn_method(fk_filecard_id, current_box, last_learned, fk_learn_method_id, active, last_modified, deleted, changed) " +
                "SELECT f.filecard_id AS fk_filecard_id, 1 as current_box, 0 as last_learned, ? AS fk_learn_method_id, 0 AS active, 0 AS last_modified, 0 AS deleted, 0 AS changed " +
                "FROM by_filecard f " +
                "WHERE f.filecard_id NOT IN(" +
                "SELECT fk_filecard_id FROM by_filecard_learn_method where fk_learn_method_id=?)");

    }

    /**
     * Ids are passed as strings because the query API binds String arguments.
     */
    public BYFilecardLearnMethod loadFilecardLearnMethodAndFileCard(Long filecardId, int learnMethodId) {
        return loadEntity(SELECT_FILECARD_LEARN_METHOD + " WHERE fk_filecard_id = ? AND fk_learn_method_id = ?",
                new String[]{filecardId+"", learnMethodId+""},
                new BYFilecardLearnMethodRowMapper());
    }

    public List<BYFilecardLearnMethod> loadFilecardLearnMethod(int learnMethodId) {
        return loadEntities(SELECT_FILECARD_LEARN_METHOD + " WHERE fk_learn_method_id = ?",
                new String[]{learnMethodId+""},
                new BYFilecardLearnMethodRowMapper());
    }

    /**
     * Calls category.getCategoryId(), so a null category throws NullPointerException.
     */
    public List<BYFilecardLearnMethod> loadFilecardLearnMethodAndCategory(int learnMethodId, BYCategory category) {
        return loadEntities(SELECT_FILECARDS_FOR_CATEGORY,
                new String[]{learnMethodId+"", category.getCategoryId()+""},
                new BYFilecardLearnMethodRowMapper());
    }

    /**
     * Liefert alle aktiven Karteikarten (keine multimedialen) inkl Lernmethode,
     * die sich in der aktiven Lernselektion befinden (nur für Langzeitgedächtnis)
     */
    public List<BYFilecardLearnMethod> loadAllFCLMActiveAndInLearnselection() {
        // Filters on method 1, card not deleted, and the card's lesson being in a method-1 learn
        // selection and not multimedia; flm.active is not part of the condition.
        String selection =
                "SELECT flm.*  " +
                        "FROM by_filecard_learn_method flm, by_filecard f  " +
                        "WHERE flm.fk_learn_method_id = 1 " +  // 1 = Langzeitgedächtnis
                        "AND flm.fk_filecard_id = f.filecard_id " +
                        "AND f.deleted = 0 " +
                        "AND f.fk_lesson_id in  " +
                        "(SELECT lsl.fk_lesson_id  " +
                        "from by_learn_selection_lesson lsl, by_learn_selection ls,by_lesson l  " +
                        "WHERE l.multimedia = 0  " +
                        "AND l.lesson_id =lsl.fk_lesson_id  " +
                        "AND lsl.fk_learn_selection_id = ls.learn_selection_id  " +
                        "AND ls.fk_learn_method_id = 1)";
        return loadEntities(selection,
                null,
                new BYFilecardLearnMethodRowMapper());
    }

    /**
     * Liefert zu der uebergebenen Kategorie alle aktiven Karteikarten (keine multimedialen) inkl Lernmethode,
     * die sich in der aktiven Lernselektion befinden (nur für Langzeitgedächtnis)
     */
    public List<BYFilecardLearnMethod> loadFCLMActiveAndInLearnselectionForCategory(BYCategory category) {
        // Same query as loadAllFCLMActiveAndInLearnselection with the lesson subquery narrowed to
        // the given category.
        String selection =
                "SELECT flm.*  " +
                        "FROM by_filecard_learn_method flm, by_filecard f  " +
                        "WHERE flm.fk_learn_method_id = 1 " +  // 1 = Langzeitgedächtnis
                        "AND flm.fk_filecard_id = f.filecard_id " +
                        "AND f.deleted = 0 " +
                        "AND f.fk_lesson_id in  " +
                        "(SELECT lsl.fk_lesson_id  " +
                        "from by_learn_selection_lesson lsl, by_learn_selection ls,by_lesson l  " +
                        "WHERE l.multimedia = 0  " +
                        "AND l.lesson_id =lsl.fk_lesson_id  " +
                        "AND lsl.fk_learn_selection_id = ls.learn_selection_id  " +
                        "AND ls.fk_learn_method_id = 1  " +
                        "AND l.fk_category_id=?)";
        return loadEntities(selection,
                new String[]{category.getCategoryId() + ""},
                new BYFilecardLearnMethodRowMapper());
    }

    /**
     * Liefert zu der uebergebenen Lektion alle aktiven Karteikarten (keine multimedialen) inkl Lernmethode,
     * die sich in der aktiven Lernselektion befinden (nur für Langzeitgedächtnis)
     */
    public List<BYFilecardLearnMethod> loadFCLMActiveAndInLearnselectionForLesson(BYLesson lesson) {
        // Same query again, with the subquery narrowed to the single lesson id.
        String selection =
                "SELECT flm.*  " +
                        "FROM by_filecard_learn_method flm, by_filecard f  " +
                        "WHERE flm.fk_learn_method_id = 1 " +  // 1 = Langzeitgedächtnis
                        "AND flm.fk_filecard_id = f.filecard_id " +
                        "AND f.deleted = 0 " +
                        "AND f.fk_lesson_id in  " +
                        "(SELECT lsl.fk_lesson_id  " +
                        "from by_learn_selection_lesson lsl, by_learn_selection ls,by_lesson l  " +
                        "WHERE l.multimedia = 0  " +
                        "AND l.lesson_id =lsl.fk_lesson_id  " +
                        "AND lsl.fk_learn_selection_id = ls.learn_selection_id  " +
                        "AND ls.fk_learn_method_id = 1 " +
                        "AND l.lesson_id=?)";
        return loadEntities(selection,
                new String[]{lesson.getLessonId() + ""},
                new BYFilecardLearnMethodRowMapper());
    }

    public List<BYFilecardLearnMethod> loadFilecardLearnMethods() {
        return loadEntities(SELECT_FILECARD_LEARN_METHOD, null, new BYFilecardLearnMethodRowMapper());
    }

    public void sendFilecardLearningMethodsForSync(OutputStream outputStream) throws Exception {

        // The query yields three columns while four names are passed; how they pair up is decided
        // by writeFieldsForSyncToOutputStream.
        writeFieldsForSyncToOutputStream(outputStream, SELECT_FILECARD_LEARN_METHOD_FOR_SYNC, new String[]{"methodInfo", "lastModified", "card_ref", "method_ref"});
    }

    public List<BYFilecardLearnMethod> loadFilecardLearnMethods(final boolean changedOnly) {

        // The changed branch joins by_filecard to get the cloud id and keeps only rows with
        // changed = 1 and deleted = 0.
        if (changedOnly) {
            return loadEntities("SELECT filecard_learn_method_id, fk_filecard_id, filecard_cloud_id, fk_learn_method_id, current_box, last_learned, flm.last_modified, flm.changed, flm.active, flm.deleted " +
                            "FROM by_filecard f, by_filecard_learn_method flm " +
                            "WHERE flm.fk_filecard_id = f.filecard_id " +
                            "AND flm.changed = 1 " +
                            "AND flm.deleted = 0",
                    null,
                    new BYFilecardLearnMethodRowMapper() {
                        @Override
                        public BYFilecardLearnMethod createNewEntityFrom(Cursor cursor) {
                            BYFilecardLearnMethod entity = super.createNewEntityFrom(cursor);
                            // Index 2 is filecard_cloud_id in the select list above, so reordering
                            // that list breaks this read.
                            entity.setFilecardCloudId(cursor.getLong(2));
                            return entity;
                        }
                    });
        } else {
            // Returns every row; this branch does not set the cloud id.
            return loadFilecardLearnMethods();
        }
    }

    public void updateFilecardLearnMethod(BYFilecardLearnMethod entity) throws Exception {

        // Matches by card id and learn engine id and, unlike updateStatement, has no last_modified
        // guard, so it always overwrites the matched row.
        updateEntity("by_filecard_learn_method", entity, new BYFilecardLearnMethodRowMapper(), "fk_filecard_id = ? AND fk_learn_method_id = ?", new String[]{entity.getFilecardId() + "", entity.getLearnEngineId() + ""});
    }

    /**
     * Synchronisiert die Filecard Learn Methods
     *
     * @param filecardLearnMethods
     */
    public void synchronizeFilecardLearnMethods(List<BYFilecardLearnMethod> filecardLearnMethods) throws Exception {
        // Maps cloud card id to local card id; cards without a cloud id cannot be matched.
        HashMap<Long, Long> idMapper = MeltaVex2.dataManager().getFilecardDAO().loadCardIDsWithCloudId();
        // One set of local card ids per learn method, indexed by method id.
        HashSet<Long> cardIdHashSet[] = loadFilecardIDSet();

        List<BYFilecardLearnMethod> newFilecardLearnMethods = new ArrayList<>();

        for (BYFilecardLearnMethod filecardLearnMethod : filecardLearnMethods) {

            // A cloud id with no local card gives null, and the entry is dropped without being
            // updated or inserted.
            Long localFilecardID = idMapper.get(filecardLearnMethod.getFilecardCloudId());

            if (localFilecardID != null) {
                // The learn engine id is used as an array index, so a value outside 0 to 2 throws
                // ArrayIndexOutOfBoundsException.
                if (cardIdHashSet[filecardLearnMethod.getLearnEngineId()].contains(localFilecardID)) {
                    // Update

                    updateStatement.bindLong(1, filecardLearnMethod.getCurrentBox());
                    updateStatement.bindLong(2, filecardLearnMethod.getLastLearned());
                    // The same last_modified is bound at 3 as the new value and at 8 as the
                    // comparison that guards the update.
                    updateStatement.bindLong(3, filecardLearnMethod.getLastModified());
                    updateStatement.bindLong(4, filecardLearnMethod.isDeleted() ? 1 : 0);

                    updateStatement.bindLong(5, filecardLearnMethod.isActive() ? 1 : 0);
                    updateStatement.bindLong(6, localFilecardID);
                    updateStatement.bindLong(7, filecardLearnMethod.getLearnEngineId());
                    updateStatement.bindLong(8, filecardLearnMethod.getLastModified());

                    // Each update runs on its own, outside the insert transaction below.
                    updateStatement.execute();
                } else {
                    newFilecardLearnMethods.add(filecardLearnMethod);
                }
            }
        }


        // Entries with no existing row are inserted together after all updates.
        insertFilecardLearnMethods(newFilecardLearnMethods, idMapper);
    }

    /**
     * Liefert ein HashSet mit allen filecard ids der filecard learn methods
     *
     * @return HashSet mit allen filecard ids der filecard learn methods
     */
    private HashSet<Long>[] loadFilecardIDSet() throws Exception {

        // Three slots match the learn method ids 0, 1 and 2 that fillEmptyRows creates.
        HashSet<Long> idSet[] = new HashSet[3];
        idSet[0] = new HashSet<Long>();
        idSet[1] = new HashSet<Long>();
        idSet[2] = new HashSet<Long>();

        try {
            Cursor cursor = database.rawQuery(SELECT_FILECARDS, null);

            while (cursor.moveToNext()) {
                long filecardId = cursor.getLong(cursor.getColumnIndex("fk_filecard_id"));
                // A stored method id outside 0 to 2 throws here; the catch logs the error and
                // rethrows it.
                idSet[cursor.getInt(cursor.getColumnIndex("fk_learn_method_id"))].add(filecardId);
            }

            cursor.close();

        } catch (Exception e) {
            BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e, "loadCardIDWithCloudId  " + ExceptionUtils.getStackTrace(e));
            throw e;
        }

        return idSet;
    }

    /**
     * Fügt leere Zeilen hinzu
     */
    public void fillEmptyRows() {
        // Runs insertFillStatement once per method id 0, 1 and 2, giving each card a row for every
        // method.
        for (int i = 0; i < 3; i++) {
            insertFillStatement.bindLong(1, i);
            insertFillStatement.bindLong(2, i);
            insertFillStatement.execute();
        }
    }

    /**
     * Setzt die Änderungsflagge bei allen FilecardLearnMethods auf false
     */
    public void removeChangedFlags() {
        super.removeChangedFlags("by_filecard_learn_method");
    }

    /**
     * Diese Methode lädt alle Filecard Representations für die Calculations. Darin befinden sich die Karteikarten,
     * die in der Selection gelandet sind, inkl ihrer Learn Methods.
     *
     * @param category
     * @param learnMethodId
     * @param favoritesOnly
     */
    public List<BYFilecardRepresentation> loadFilecardRepresentations(BYCategory category, int learnMethodId, long learnGroupExamRef, BYLesson learnGroupExamLesson, boolean favoritesOnly) {
        // Links selection, selected lessons, cards and their learn method rows; the three
        // placeholders are category, selection method and card method, in that order.
        String select = "SELECT f.filecard_id, flm.active, flm.current_box, flm.last_learned, lsl.fk_lesson_id, f.spec " +
                " FROM by_learn_selection ls, by_learn_selection_lesson lsl, by_filecard f, by_filecard_learn_method flm, by_lesson l " +
                " WHERE ls.fk_category_id = ? AND ls.fk_learn_method_id = ? AND ls.learn_selection_id = lsl.fk_learn_selection_id "
                + " AND lsl.fk_lesson_id = f.fk_lesson_id "
                + " AND f.filecard_id = flm.fk_filecard_id "
                + " AND flm.fk_learn_method_id = ? AND f.deleted = 0"
                + " AND l.lesson_id = f.fk_lesson_id AND l.deleted = 0"
                + " AND l.fk_category_id = ls.fk_category_id"
                + " AND l.multimedia = 0";
        // A reference of 0 or more rebuilds the same query with the lesson id appended as a
        // literal, e.g. 42 adds "AND l.lesson_id = 42"; the overload passes -1 to skip this.
        if (learnGroupExamRef >= 0) {
            select = "SELECT f.filecard_id, flm.active, flm.current_box, flm.last_learned, lsl.fk_lesson_id, f.spec " +
                    " FROM by_learn_selection ls, by_learn_selection_lesson lsl, by_filecard f, by_filecard_learn_method flm, by_lesson l " +
                    " WHERE ls.fk_category_id = ? AND ls.fk_learn_method_id = ? AND ls.learn_selection_id = lsl.fk_learn_selection_id "
                    + " AND lsl.fk_lesson_id = f.fk_lesson_id "
                    + " AND f.filecard_id = flm.fk_filecard_id "
                    + " AND flm.fk_learn_method_id = ? AND f.deleted = 0"
                    + " AND l.lesson_id = f.fk_lesson_id AND l.deleted = 0"
                    + " AND l.fk_category_id = ls.fk_category_id"
                    + " AND l.multimedia = 0"
                    + " AND l.lesson_id = " + learnGroupExamRef;
        }

        if (learnGroupExamLesson != null) {
            // Joins the recursively loaded lesson ids with commas, e.g. ids 3 and 7 give "AND
            // l.lesson_id IN (3,7)".
            select += " AND l.lesson_id IN (" + StringUtils.join(MeltaVex2.dataManager().getLessonDAO().loadChildLessonIdsRecursive(learnGroupExamLesson), ",") + ")";
        }

        if (favoritesOnly) {
            select += " AND f.favourite = 1";
        }

        select += " ORDER BY l.fk_lesson_id ASC, l.order_id ASC , f.order_id ASC";

        // The added filters are literals and add no placeholders, so exactly these three arguments
        // fit every variant of the query.
        return super.loadEntities(select, new String[]{category.getCategoryId() + "", learnMethodId + "", learnMethodId + ""},
                new BYFilecardRepresentationRowMapper());
    }

    /**
     * Lädt die Anzahl der Filecards pro Box für die jeweilig übergebene Lernmethode.
     * Map: <Box, Number>
     *
     * @param learnMethodId Lernmethode zu der die Boxen gesucht werden
     */
    public HashMap<Integer, Integer> loadNumberOfFilecardInBoxes(int learnMethodId) {
        // Boxes with no cards are absent from the map rather than mapped to 0.
        HashMap<Integer, Integer> result = new HashMap<>();

        // Groups the method's rows by box; e.g. two cards in box 1 and one in box 3 give {1=2,
        // 3=1}.
        String sqlString = "SELECT count(fk_filecard_id) as numberOfCards, current_box FROM by_filecard_learn_method flm WHERE fk_learn_method_id = " + learnMethodId + " GROUP BY current_box";

        try {
            Cursor cursor = database.rawQuery(sqlString, null);

            while (cursor.moveToNext()) {
                result.put(cursor.getInt(cursor.getColumnIndex("current_box")), cursor.getInt(cursor.getColumnIndex("numberOfCards")));
            }

            cursor.close();

        } catch (Exception e) {
            // Errors are only logged, so the caller gets an empty or partial map and no exception.
            BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e, "loadNumberOfFilecardInBoxes  " + ExceptionUtils.getStackTrace(e));
        }

        return result;
    }

    public List<BYFilecardRepresentation> loadFilecardRepresentations(BYCategory category, int learnMethodId, BYLesson learnGroupExamLesson) {
        // Passes -1 so no single lesson filter applies, and false so favourites are not required.
        return loadFilecardRepresentations(category, learnMethodId, -1, learnGroupExamLesson, false);
    }

    /**
     * Speichert die ausgelesenen filecard learn methods in die Datenbank
     *
     * @param insertFilecardLearnMethodList
     */
    private void insertFilecardLearnMethods(List<BYFilecardLearnMethod> insertFilecardLearnMethodList, HashMap<Long, Long> idMapper) throws Exception {

        BYFilecardLearnMethodRowMapper rowMapper = new BYFilecardLearnMethodRowMapper();

        // All inserts share one transaction; if any throws, setTransactionSuccessful is skipped
        // and endTransaction rolls back every insert from this call.
        database.beginTransaction();


        try {

            for (BYFilecardLearnMethod entity : insertFilecardLearnMethodList) {

                Long localFilecardID = idMapper.get(entity.getFilecardCloudId());
                if (localFilecardID != null) {
                    // Binds the entity with its local card id into the shared insertStatement.
                    rowMapper.bindDataToStatement(entity, localFilecardID, insertStatement);
                } else {
                    Log.d("TAG", "lkjashdsakjhasdkjhasdsakj");
                }

                insertStatement.executeInsert();
            }

            database.setTransactionSuccessful();

        } catch (Exception e) {
            BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e, "Couldn't save filecardlearnmethod" + ExceptionUtils.getStackTrace(e));
            throw e;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Erstellt Lernverfahren für eine Karteikarte
     * (inklusive notwendigene empty rows)
     *
     * @param filecard
     */
    public void createLearnMethodsForFilecard(BYFilecard filecard) throws Exception {

        // Legt fehlende Lernverfahren-Zeilen fuer alle Karteikarten an
        fillEmptyRows();

        // Die Lernverfahren der Karteikarte werden nochmal geladen und changed
        // auf true gesetzt

        for (int i = 0; i < 3; i++) {
            // fillEmptyRows has just run, so a row exists for this card and each method 0 to 2.
            BYFilecardLearnMethod learnMethod = loadFilecardLearnMethodAndFileCard(filecard.getFilecardId(), i);
            // Marks the row changed so the changedOnly query in loadFilecardLearnMethods picks it
            // up for sync.
            learnMethod.setChanged(true);
            learnMethod.setLastModified(System.currentTimeMillis());

            // The update has no timestamp guard, so the new last_modified is written as is.
            updateFilecardLearnMethod(learnMethod);
        }
    }


    public void addLearnGroupExamRefToAllFilecardLearnMethods() {
        try {
            database.beginTransaction();

            // Copies the learnGroupExam_ref of each card's lesson into its learn method rows; rows
            // that already hold a value are left unchanged.
            String sqlStatement = "UPDATE by_filecard_learn_method "
                    + "SET learnGroupExam_ref = (SELECT l1.learnGroupExam_ref FROM by_lesson AS l1, by_filecard AS f1 WHERE l1.lesson_id = f1.fk_lesson_id AND by_filecard_learn_method.fk_filecard_id = f1.filecard_id) "
                    + "WHERE learnGroupExam_ref IS NULL";
            database.execSQL(sqlStatement);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            BYLogger.log("BYFilecardLearnMethodDAO addLearnGroupExamRefToAllFilecardLearnMethods", BYLogSettings.Module.DAO, BYLogSettings.Level.e, ExceptionUtils.getStackTrace(e));
            // Rethrown after logging; endTransaction in finally then rolls the update back.
            throw e;
        } finally {
            database.endTransaction();
        }
    }

    public List<BYStatisticsProspect> loadFilecardsInSelectionForLongTermMemory() {
        // Takes method-1 rows that are not deleted and whose lesson is marked in_selection for
        // method 1 in by_statistics_overview, with the category taken from that overview row.
        String sqlString = "SELECT current_box, last_learned, so.category_id as category " +
                "FROM by_filecard_learn_method AS flm, by_statistics_overview AS so, by_filecard AS f " +
                "WHERE flm.fk_learn_method_id = 1 " + // 1   =   Langzeitgedächtnis
                "AND flm.deleted=0 " +
                "AND flm.fk_filecard_id = f.filecard_id " +
                "AND f.fk_lesson_id=so.lesson_id " +
                "AND so.in_selection=1 " +
                "AND so.learn_method_id=1 "; // 1   =   Langzeitgedächtnis

        List<BYStatisticsProspect> prospectList = new ArrayList<>();
        // The read runs inside a transaction, which is marked successful only when the cursor has
        // been read through.
        database.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sqlString, null);

            // An empty result returns an empty list.
            if (cursor.moveToFirst()) {
                do {
                    int currentBox = cursor.getInt(cursor.getColumnIndex("current_box"));
                    long lastLearned = cursor.getLong(cursor.getColumnIndex("last_learned"));
                    long categoryId = cursor.getLong(cursor.getColumnIndex("category"));

                    prospectList.add(new BYStatisticsProspect(currentBox, lastLearned, categoryId));
                } while (cursor.moveToNext());
            }
            database.setTransactionSuccessful();

        } catch (Exception e) {
            throw e;
        } finally {
            // The cursor is closed before the transaction ends, whether or not reading succeeded.
            if (cursor != null) cursor.close();
            database.endTransaction();
        }
        return prospectList;
    }

    public void synchronizeFilecardLearnMethod(BYFilecardLearnMethod entity) {

    }


}
