/*
 * Reads and writes glossary entries in by_glossary. Reads are filtered by the language read from
 * BYSharedPreferences when the DAO is built, ordered case-insensitively by search_term and paged
 * with SQLite's LIMIT offset, count. Incoming entries are saved in one transaction: deleted ones
 * are removed by their cloud id, and the rest go through a precompiled INSERT OR REPLACE.
 * getLastUpdatedTimeStamp gives the newest last_modified, or 0 if the query throws.
 */
package com.meltavex.meltavex2.persistence.dao;

import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYGlossary;
import com.meltavex.meltavex2.persistence.dao.mapper.BYGlossaryRowMapper;
import com.meltavex.meltavex2.ui.preferences.BYSharedPreferences;

import java.util.Collections;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class BYGlossaryDAO extends BYDAOAbstract {

    private static final String SELECT_GLOSSARY = "SELECT * FROM by_glossary";
	/**
	 * Yields one row holding the largest last_modified, which getLastUpdatedTimeStamp reads from
	 * column 0.
	 */
	private static final String SELECT_GLOSSARY_MIN_LAST_MODIFIED = "SELECT MAX(last_modified) AS last_modified FROM by_glossary";
    private static final String SEARCH_GLOSSARY_ORDER_BY = " ORDER BY search_term COLLATE NOCASE";
    private static final String SEARCH_GLOSSARY_LIMIT = " limit ";

    /**
     * Compiled once in the constructor and reused by every save; its eight placeholders must
     * follow the table's column order as bound by the row mapper.
     */
    private final SQLiteStatement insertOrReplaceStatementGlossary;
    private final SQLiteStatement deleteStatmentGlossary;
    /**
     * Read once in the constructor, so an existing DAO does not see a later language change in
     * preferences.
     */
    private String language;

    public BYGlossaryDAO(SQLiteDatabase database) {
        super(database);
        insertOrReplaceStatementGlossary = database.
                compileStatement("INSERT OR REPLACE INTO by_glossary VALUES (?,?,?,?,?,?,?,?)");
        deleteStatmentGlossary = database.
                compileStatement("DELETE FROM by_glossary WHERE glossary_cloud_id = ?");
        language = BYSharedPreferences.getLanguage();
    }

    /**
     * Unfiltered: returns rows of every language.
     */
    public List<BYGlossary> loadGlossary() {
        return loadEntities(SELECT_GLOSSARY, null, new BYGlossaryRowMapper());
    }

    /**
     * SQLite reads "LIMIT a, b" as offset a and count b.
     */
    public List<BYGlossary> loadGlossary(long offset, long count) {
        // For example, offset 20 and count 10 return rows 21 to 30 of the current language, sorted
        // by search_term.
        String whereClause = " WHERE language = '" + language + "'" + SEARCH_GLOSSARY_ORDER_BY +
                SEARCH_GLOSSARY_LIMIT + offset + ", " + count;

		return loadEntities(SELECT_GLOSSARY + whereClause, null, new BYGlossaryRowMapper());
	}

    public BYGlossary loadGlossaryById(long id) {
        // Matches the local key glossary_id, not the glossary_cloud_id used for deletion.
        return loadEntity(SELECT_GLOSSARY + " WHERE glossary_id = " + id, null, new BYGlossaryRowMapper());
    }

    /** search all terms which contains the input term
     * i.e. Zelle and Blutzelle contains "Zelle" and both entries will be returned **/
    public  List<BYGlossary> searchGlossaryTerm(String term) {

        // The term is bound as a parameter wrapped in %, so any substring matches; SQLite's LIKE
        // ignores ASCII case by default.
        String whereClause = " WHERE language =" + "'" + language + "'" + " AND term LIKE ?";
        return loadEntities(SELECT_GLOSSARY + whereClause, new String[]{"%" + term + "%"}, new BYGlossaryRowMapper());
    }

    /** search all terms and definitions which contains the input term
     * i.e. Zelle and Blutzelle contains "Zelle" and both defintions as well **/
    public List<BYGlossary> searchGlossaryFull(String term) {

        // AND binds tighter than OR, so this reads as (language and term match) or (language and
        // search_definition match); the same pattern binds to both placeholders.
        String whereClause = " WHERE language =" + "'" + language + "'" + " AND term LIKE ?" +
                " OR language =" + "'" + language + "'" +
                " AND search_definition LIKE ?";

        String pattern = "%" + term + "%";
        return loadEntities(SELECT_GLOSSARY + whereClause, new String[]{pattern, pattern}, new BYGlossaryRowMapper());
    }

    /** search all terms which contains the input term with limt & offset
     i.e. Zelle and Blutzelle contains "Zelle" and both entries will be returned **/
    public  List<BYGlossary> searchGlossaryTerm(long offset, long count, String term) {

        String whereClause = " WHERE language =" + "'" + language + "'" + " AND term LIKE ?";
        // Sorting happens before LIMIT, so each page is a slice of the sorted matches.
        String orderBy = SEARCH_GLOSSARY_ORDER_BY + SEARCH_GLOSSARY_LIMIT + offset + ", " + count;

        return loadEntities(SELECT_GLOSSARY + whereClause + orderBy, new String[]{"%" + term + "%"},
                new BYGlossaryRowMapper());
    }

    /** search all terms and definitions which contains the input term with limt & offset
     * i.e. Zelle and Blutzelle contains "Zelle" and both defintions as well **/
    public List<BYGlossary> searchGlossaryFull(long offset, long count, String term) {

        String whereClause = " WHERE language =" + "'" + language + "'" + " AND term LIKE ?" +
                " OR language =" + "'" + language + "'" +
                " AND search_definition LIKE ?";

        String orderBy = SEARCH_GLOSSARY_ORDER_BY + SEARCH_GLOSSARY_LIMIT + offset + ", " + count;

        String pattern = "%" + term + "%";
        return loadEntities(SELECT_GLOSSARY + whereClause + orderBy, new String[]{pattern, pattern},
                new BYGlossaryRowMapper());
    }

	/**
	 * Applies the entries in list order inside one transaction: deleted ones go to
	 * deleteGlossaryEntry, and the others are bound and inserted or replaced. Any exception is
	 * logged and rethrown, and the transaction ends without being marked successful, so none of
	 * the list is kept.
	 */
	public void saveGlossary(List<BYGlossary> glossaries) throws Exception {

		BYGlossaryRowMapper rowMapper = new BYGlossaryRowMapper();

		database.beginTransaction();
		try {

			for (BYGlossary glossary : glossaries) {

				if (glossary.isDeleted()) {

					deleteGlossaryEntry(glossary);

				} else {

					rowMapper.bindDataToStatement(glossary, insertOrReplaceStatementGlossary);
					insertOrReplaceStatementGlossary.executeInsert();

				}
			}

			database.setTransactionSuccessful();

		} catch (Exception ex) {

			BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO,
					BYLogSettings.Level.e, "Couldn't save glossary" + ExceptionUtils.getStackTrace(ex));
			throw ex;

		} finally {
			database.endTransaction();
		}

	}

	public void saveGlossaryEntry(BYGlossary glossary) throws Exception {

		// Wraps the entry so it takes the same delete-or-upsert path inside a transaction.
		List<BYGlossary> glossaries = Collections.singletonList(glossary);

		saveGlossary(glossaries);

	}

	/**
	 * The row mapper binds the entry to the DELETE's glossary_cloud_id placeholder, and the
	 * statement runs in its own transaction. When called from saveGlossary, this runs nested
	 * inside that outer transaction.
	 */
	public void deleteGlossaryEntry(BYGlossary glossary) throws Exception {

		BYGlossaryRowMapper rowMapper = new BYGlossaryRowMapper();

		database.beginTransaction();
		try {

			rowMapper.bindDataToDeleteStatementy(glossary, deleteStatmentGlossary);
			deleteStatmentGlossary.executeInsert();
			database.setTransactionSuccessful();

		} catch (Exception ex) {

			BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO,
					BYLogSettings.Level.e, "Couldn't delete glossary entry" + ExceptionUtils.getStackTrace(ex));
			throw ex;

		} finally {
			database.endTransaction();
		}
	}

	/** Liefert den max. LastModified Eintrag aus der Glossarytabelle ... liefert 0 bei einem Fehler **/
	public long getLastUpdatedTimeStamp() {
		// Starting at 0 means a failed query leaves 0 as the result.
		Long lastModified = 0L;
		Cursor cursor = null;

		try {
			cursor = database.rawQuery(SELECT_GLOSSARY_MIN_LAST_MODIFIED, null);

			if (cursor.moveToFirst()) {
				 lastModified = cursor.getLong(0);
			}

		} catch (Exception ex) {
			BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO,
					BYLogSettings.Level.e, ExceptionUtils.getStackTrace(ex));
		} finally {
			// The cursor stays null when rawQuery itself threw, so it is closed only if it was
			// opened.
			if (cursor != null) {
				cursor.close();
			}
		}

		return lastModified;
	}

}
