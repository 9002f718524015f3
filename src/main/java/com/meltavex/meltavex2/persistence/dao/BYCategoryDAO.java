/*
 * Reads and writes the by_category table of a SQLCipher database for listing, catalog, pie-chart,
 * sync upload and soft deletion. Query strings are defined once and then completed with WHERE or
 * ORDER BY tails by the load methods. Row mapping and the generic load, save, update and
 * flag-reset steps are handed to the BYDAOAbstract base class through the shared database handle.
 * Multi-row writes run inside one database transaction. Deleting a category only flags it, after
 * its lessons are deleted through the lesson DAO.
 */
package com.meltavex.meltavex2.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.persistence.dao.mapper.BYCategoryCatalogRowMapper;
import com.meltavex.meltavex2.persistence.dao.mapper.BYCategoryRowMapper;
import com.meltavex.meltavex2.persistence.dao.mapper.BYMapperObjectToContentValue;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Every method uses the database handle passed to the constructor, and every read is mapped by a
 * row mapper or read column by column from a Cursor.
 */
public class BYCategoryDAO extends BYDAOAbstract
{
    /************************************************************************************************
     * QUERIES
     ***********************************************************************************************/
    public static final String SQL_SELECT_CATEGORIES = "SELECT "   +
            "category_id, "                 +
            "category_cloud_id, "           +
            "name, "                        +
            "commercial_category, "         +
            "examCategory, "                +
            "last_modified, "               +
            "changed, "                     +
            "deleted "                      +
            "FROM by_category c ";

    /**
     * The joins produce one row per file card, so DISTINCT collapses a category with, say, two
     * lessons of five cards each from ten rows to one. Only lessons with multimedia = 0 make a
     * category count as not empty, and deleted categories are dropped.
     */
    private static final String SQL_SELECT_NOT_EMPTY_CATEGORIES = "SELECT DISTINCT " +
            "c.category_id, "         +
            "c.category_cloud_id, "   +
            "c.name, "                +
            "c.commercial_category, " +
            "c.examCategory, "        +
            "c.last_modified, "       +
            "c.changed, "             +
            "c.deleted "              +
            "FROM by_category c JOIN by_lesson l JOIN by_filecard f ON c.category_Id = l.fk_category_Id AND l.lesson_Id = f.fk_lesson_Id " +
            " AND l.multimedia = 0 AND c.deleted = 0";

    /**
     * Walks from learn-method rows to their file card and on to its lesson, then keeps only the
     * category of the single most recently learned, non-deleted learn-method row.
     */
    public static final String SQL_SELECT_LAST_LEARNED_CATEGORY =
            "SELECT l.fk_category_id FROM by_filecard_learn_method AS flm, by_filecard AS f, by_lesson AS l "
                    + "WHERE flm.deleted == 0 AND f.filecard_id == flm.fk_filecard_id AND f.fk_lesson_id == l.lesson_id "
                    + "ORDER BY flm.last_learned DESC LIMIT 1";

    /**
     * The correlated subquery adds num_lessons, the count of non-deleted lessons per category,
     * which BYCategoryCatalogRowMapper reads in addition to the plain columns.
     */
    public static final String SQL_SELECT_CATEGORIES_FOR_CATALOG = "SELECT " +
            "category_id, "                 +
            "category_cloud_id, "           +
            "name, "                        +
            "commercial_category, "         +
            "examCategory, "                +
            "last_modified, "               +
            "changed, "                     +
            "deleted, "                     +
            "(SELECT COUNT(*) FROM by_lesson l WHERE l.fk_category_id = c.category_id AND l.deleted = 0) AS num_lessons " +
            "FROM by_category c ";

    /**
     * The WHERE drops only exam categories that have no lessons: examCategory 1 with num_lessons 0
     * is excluded, while examCategory 0 with num_lessons 0 is kept. The sort order matches the one
     * used by loadCategories.
     */
    public static final String SQL_SELECT_CATEGORIES_FOR_PIECHART = "SELECT " +
            "category_id, "                 +
            "category_cloud_id, "           +
            "name, "                        +
            "commercial_category, "         +
            "examCategory, "                +
            "last_modified, "               +
            "changed, "                     +
            "deleted, "                     +
            "(SELECT COUNT(*) FROM by_lesson l WHERE l.fk_category_id = c.category_id AND l.deleted = 0) AS num_lessons " +
            "FROM by_category AS c " +
            "WHERE NOT (c.examCategory = 1 AND num_lessons == 0) AND deleted = 0 ORDER BY c.commercial_category DESC, c.examCategory DESC, LOWER(name) ASC";

    /**
     * Rows without a cloud id are left out of the sync listing.
     */
    public static final String SQL_SELECT_CATEGORIES_FOR_SYNC = "SELECT "   +
            "category_cloud_id, "           +
            "last_modified "                +
            "FROM by_category c "           +
            "WHERE category_cloud_id IS NOT NULL";

    /**
     * A category is reported for deletion on the server only when it is both flagged changed and
     * flagged deleted.
     */
    public static final String SQL_SELECT_CATEGORIES_TO_DELETE =
            "SELECT category_cloud_id, last_modified FROM by_category " +
            "WHERE changed = 1 AND deleted = 1";

    /***********************************************************************************************/

    public final String SELECT_CATEGORY_ID_AND_CLOUDID;

    /**
     * The constructor of the CategoryDAO.
     *
     * @param aDatabase The Database to execute the queries on
     */
    public BYCategoryDAO(SQLiteDatabase aDatabase)
    {
        // The base class keeps this handle as the database field used by every method below.
        super(aDatabase);
        SELECT_CATEGORY_ID_AND_CLOUDID = "SELECT "  +
                "category_id, "     +
                "category_cloud_id " +
                "FROM by_category";
    }

    /************************************************************************************************
     * Public Methods
     ***********************************************************************************************/

    public List<BYCategory> loadCategories(boolean forCatalog)
    {
        // Both branches sort commercial categories first, then exam categories, then by name
        // ignoring case; only the catalog branch filters out deleted rows and adds the lesson
        // count.
        if(!forCatalog)
        {
            return super.loadEntities(SQL_SELECT_CATEGORIES +
                    "ORDER BY c.commercial_category DESC, c.examCategory DESC, LOWER(name) ASC", null,
                    new BYCategoryRowMapper());
        }
        else
        {
            return super.loadEntities(SQL_SELECT_CATEGORIES_FOR_CATALOG +
                    " WHERE deleted = 0 " +
                    "ORDER BY c.commercial_category DESC, c.examCategory DESC, LOWER(name) ASC", null, new BYCategoryCatalogRowMapper());
        }
    }

    public List<BYCategory> loadNotEmptyCategories()
    {
        // The query carries no ORDER BY, so the list order is whatever the database returns.
        return super.loadEntities(SQL_SELECT_NOT_EMPTY_CATEGORIES, null, new BYCategoryRowMapper());
    }

    public List<BYCategory> loadCategoriesForPieChart()
    {
        return super.loadEntities(SQL_SELECT_CATEGORIES_FOR_PIECHART, null, new BYCategoryCatalogRowMapper());
    }

    public Long loadLastLearnedCategoryId()
    {
        // -1 is returned when no category has been learned yet.
        Long result = -1L;
        // The cursor is closed in both the found and the empty case; an empty result leaves result
        // at -1.
        Cursor cursor = database.rawQuery(SQL_SELECT_LAST_LEARNED_CATEGORY, null);
        if (cursor != null && cursor.moveToFirst())
        {
            // Reads column 0, the lesson's fk_category_id, as a long.
            result = cursor.getLong(0);
        }
        if (cursor != null)
        {
            cursor.close();
        }
        return result;
    }

    public void sendCategoriesForSync(OutputStream pmtOutputStream) throws Exception
    {
        // The string array is handed to the base class together with the query that selects
        // category_cloud_id and last_modified.
        super.writeFieldsForSyncToOutputStream(pmtOutputStream, SQL_SELECT_CATEGORIES_FOR_SYNC,
                new String[]{"category", "cloudID", "lastModified"});
    }

    /**
     * Method to receive a category from database with passed Cloud_Id.
     * Needed for receiving operation from server.
     *
     * @param pmtCloudId in the database.
     * @return category
     */
    public BYCategory loadCategoryForCloudId(long pmtCloudId)
    {
        // The long cloud id is turned into a string because rawQuery-style selection arguments are
        // strings; SQL_SELECT_CATEGORIES ends with a space, so the appended WHERE joins cleanly.
        return super.loadEntity(SQL_SELECT_CATEGORIES + "WHERE category_cloud_id=?",
                new String[]{pmtCloudId + ""}, new BYCategoryRowMapper());
    }

    /**
     * Method to receive a category from database with passed CategoryId.
     *
     * @param pmtCatId in the database.
     * @return category
     */
    public BYCategory loadCategoryForId(long pmtCatId)
    {
        return super.loadEntity(SQL_SELECT_CATEGORIES + "WHERE category_id=?", new String[]{pmtCatId +
                ""}, new BYCategoryRowMapper());
    }

    public Long loadIdForCloudId(long pmtCloudId)
    {
        // Passes the id column, table and cloud id column names so the base class can build the
        // lookup for this table.
        return super.loadEntityIdForCloudId("category_id", "by_category", "category_cloud_id",
                pmtCloudId);
    }

    /**
     * The caller must supply the full tail including the WHERE keyword, because the text is
     * appended unchanged and no selection arguments are bound.
     */
    public List<BYCategory> loadCategories(String whereClause)
    {
        return super.loadEntities(SQL_SELECT_CATEGORIES + whereClause, null,
                new BYCategoryRowMapper());
    }

    /**
     * saves a category to the db.
     */
    public void saveCategory(BYCategory pmtCat) throws Exception
    {
        List<BYCategory> listCats = new ArrayList<BYCategory>();
        listCats.add(pmtCat);
        saveCategories(listCats);
    }

    /**
     * All categories are written in one transaction, so a failure on any of them rolls back every
     * insert of the call, learn selections included.
     */
    public void saveCategories(List<BYCategory> pmtCategories) throws Exception
    {
        BYCategoryRowMapper categoryRowMapper = new BYCategoryRowMapper();
        database.beginTransaction();
        try
        {
            for (BYCategory bic : pmtCategories)
            {
                // Only a non-null, positive id returned by saveEntity triggers creation of the
                // learn selections; otherwise the category is saved alone.
                Long generatedId = super.saveEntity("by_category", bic, categoryRowMapper);

                if (generatedId != null && generatedId > 0)
                {
                    // set the generated id on category so we can use it on insert of learn_selections
                    bic.setCategoryId(generatedId);
                    // One ContentValues object is shared by all three learn-selection inserts:
                    // fk_category_id is set once and fk_learn_method_id is overwritten on each
                    // pass.
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("fk_category_id", bic.getCategoryId());

                    // Creates rows for learn method ids 0, 1 and 2, so each newly saved category
                    // gets exactly three learn selections.
                    for (Integer learnMethodId = 0; learnMethodId < 3; learnMethodId++)
                    {
                        // save a learn selection for each learn method of the category
                        super.saveEntity("by_learn_selection", learnMethodId, new BYMapperObjectToContentValue<Integer>()
                        {
                            @Override
                            public ContentValues createNewContentValuesFrom(Integer pmtLearnMetId)
                            {
                                contentValues.put("fk_learn_method_id", pmtLearnMetId);
                                return contentValues;
                            }
                        });
                    }
                }
            }
            // Marking success here is what makes endTransaction commit; any exception skips it, so
            // the finally block rolls back.
            database.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e, "Couldn't update categories:" + ExceptionUtils.getStackTrace(e));
            // The exception is rethrown after logging, so callers of saveCategory and
            // saveCategories see the failure.
            throw e;
        }
        finally
        {
            database.endTransaction();
        }
    }

    /**
     * Updates a category in the by_category table.
     *
     * @param pmtCategory the category to update.
     */
    public void updateCategory(BYCategory pmtCategory)
    {
        List<BYCategory> listCats = new ArrayList<BYCategory>();
        listCats.add(pmtCategory);
        updateCategories(listCats);
    }

    /**
     * Each category is matched by its local category_id, so a category whose id was never set
     * updates no row.
     */
    public void updateCategories(List<BYCategory> pmtCategories)
    {
        BYCategoryRowMapper categoryRowMapper = new BYCategoryRowMapper();
        database.beginTransaction();
        try
        {
            for (BYCategory bc : pmtCategories)
            {
                super.updateEntity("by_category", bc, categoryRowMapper, "category_id = ?", new String[]{ "" + bc.getCategoryId()});
            }
            database.setTransactionSuccessful();
        }
        catch (Throwable e)
        {
            // Errors are only logged and not rethrown; since setTransactionSuccessful was not
            // reached, all updates of this call are rolled back without the caller being told.
            BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e, "Couldn't update categories:" + ExceptionUtils.getStackTrace(e));
        }
        finally
        {
            database.endTransaction();
        }
    }

    // restore deleted categories with lessons inside
    public int reactivateCategories()
    {
        // Restores a deleted category when it still has at least one non-deleted lesson; the
        // changed flag is not touched here.
        ContentValues cv = new ContentValues();
        cv.put("deleted", 0);
        int asynchronousCategoryAffectedRows =
                database.update("by_category", cv,
                        "deleted = 1 AND "
                        + "category_id IN (SELECT fk_category_id FROM by_lesson WHERE deleted = 0)", null);
        BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.d, "reactivateCategories(): Rows affected = " + asynchronousCategoryAffectedRows);
        // Returns the number of rows whose deleted flag went from 1 to 0, so 0 means nothing was
        // restored.
        return asynchronousCategoryAffectedRows;
    }

    /**
     * Loads the ids of all categories, keyed by their cloud ids.
     *
     * @return map from category cloud id to local category id
     */
    public HashMap<Long, Long> loadCategoryIDsWithCloudId()
    {
        HashMap<Long, Long> categoryIDL_Map = new HashMap<Long, Long>();
        try
        {
            Cursor cursor = database.rawQuery(SELECT_CATEGORY_ID_AND_CLOUDID, null);
            while (cursor.moveToNext())
            {
                // Keys are cloud ids and values local ids; if two rows share a cloud id, the later
                // row overwrites the earlier one.
                categoryIDL_Map.put(cursor.getLong(cursor.getColumnIndex("category_cloud_id")), cursor.getLong(cursor.getColumnIndex("category_id")));
            }
            cursor.close();
        }
        catch (Exception e)
        {
            // On failure the map built so far is returned, which may be empty.
            BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e, "loadCardIDWithCloudId  " + ExceptionUtils.getStackTrace(e));
        }
        return categoryIDL_Map;
    }

    /**
     * method to load changed categories for upload to server
     *
     * @return list of changed by_category categories objects from database
     */
    public List<BYCategory> loadCategoriessForUpload()
    {
        // Reuses the string overload; the leading space is harmless since SQL_SELECT_CATEGORIES
        // already ends with one.
        return loadCategories(" WHERE changed = 1 AND deleted = 0");
    }

    public List<Map<String, Long>> loadDeletedCategoriesForUpload()
    {
        List<Map<String, Long>> deletedCategories = new ArrayList<Map<String, Long>>();
        try
        {
            Cursor cursor = database.rawQuery(SQL_SELECT_CATEGORIES_TO_DELETE, null);
            while (cursor.moveToNext())
            {
                // Each entry holds the keys "cloudID" and "lastModified", the same names used in
                // the sync field header.
                Map<String, Long> cloudIdModifiedKeyValue = new HashMap<String, Long>();
                cloudIdModifiedKeyValue.put("cloudID", cursor.getLong(cursor.getColumnIndex("category_cloud_id")));
                cloudIdModifiedKeyValue.put("lastModified",
                        cursor.getLong(cursor.getColumnIndex("last_modified")));
                deletedCategories.add(cloudIdModifiedKeyValue);
            }
            cursor.close();
        }
        catch (Exception e)
        {
            // The failing query text is logged with the stack trace, and the entries collected
            // before the error are still returned.
            BYLogger.log(this.getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e, SQL_SELECT_CATEGORIES_TO_DELETE + " " + ExceptionUtils.getStackTrace(e));
        }
        return deletedCategories;
    }

    /**
     * method to set flag changed from 1 to 0 for all categories
     */
    public void removeChangedFlags()
    {
        // Delegates with this DAO's table name to the base class.
        removeChangedFlags("by_category");
    }

    public void removeDeletedChangedFlags()
    {
        // Delegates with this DAO's table name to the base class, which resets flags selected by
        // the deleted state.
        removeChangedFlagsByDeleted("by_category");
    }


    /**
     * Wraps the single category in a list so both overloads share one deletion path.
     */
    public void deleteCategory(BYCategory pmtCategory)
    {
        List<BYCategory> listCats = new ArrayList<BYCategory>();
        listCats.add(pmtCategory);
        deleteCategory(listCats);
    }

    /**
     * A null list is ignored, while an empty list simply does nothing in the loop.
     */
    public void deleteCategory(List<BYCategory> categories)
    {
        if (categories == null)
        {
            return;
        }

        for (BYCategory category : categories)
        {
            // The category's lessons are deleted first through the lesson DAO from the global data
            // manager, before the category itself is flagged.
            MeltaVex2.dataManager().getLessonDAO().deleteLesson(MeltaVex2.dataManager().getLessonDAO().loadLessons(category, false));

            // This is a soft delete: the row stays in place with changed and deleted set and a
            // fresh timestamp, so SQL_SELECT_CATEGORIES_TO_DELETE will report it for upload.
            category.setChanged(true);
            category.setLastModified(System.currentTimeMillis());
            category.setDeleted(true);
            // Each category is written in its own transaction through updateCategory, so a failure
            // on one category does not undo categories already updated.
            updateCategory(category);
        }
    }
}
