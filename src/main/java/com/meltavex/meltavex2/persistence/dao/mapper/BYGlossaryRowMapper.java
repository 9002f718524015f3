/*
 * Maps glossary entries between cursor rows, a column map, and prepared insert and delete
 * statements. It extends no base mapper, so every field it handles is read or bound here directly.
 */
package com.meltavex.meltavex2.persistence.dao.mapper;

import android.content.ContentValues;
import android.database.Cursor;

import com.meltavex.meltavex2.model.BYGlossary;

import net.sqlcipher.database.SQLiteStatement;

public class BYGlossaryRowMapper implements BYRowMapper<BYGlossary> {

    public static final String COLUMN_GLOSSARY_ID = "glossary_id";
    public static final String COLUMN_GLOSSARY_CLOUDID = "glossary_cloud_id";
    public static final String COLUMN_GLOSSARY_TERM = "term";
    public static final String COLUMN_GLOSSARY_DEFINITION = "definition";
    public static final String COLUMN_LAST_MODIFIED = "last_modified";
    public static final String COLUMN_LANGUAGE = "language";

    @Override
    public BYGlossary createNewEntityFrom(Cursor resultSet) {

        BYGlossary glossary = new BYGlossary();
        // The cloud id is read as a plain long with no NULL check. The searchable term and
        // definition are written by bindDataToStatement but are not read back here.
        long rowid = resultSet.getLong(resultSet.getColumnIndex(COLUMN_GLOSSARY_ID));
        long cloudId = resultSet.getLong(resultSet.getColumnIndex(COLUMN_GLOSSARY_CLOUDID));
        String term = resultSet.getString(resultSet.getColumnIndex(COLUMN_GLOSSARY_TERM));
        String definition = resultSet.getString(resultSet.getColumnIndex(COLUMN_GLOSSARY_DEFINITION));

        int last_modified = resultSet.getInt(resultSet.getColumnIndex(COLUMN_LAST_MODIFIED));
        String language = resultSet.getString(resultSet.getColumnIndex(COLUMN_LANGUAGE));


        glossary.setGlossary_id(rowid);
        glossary.setCloudId(cloudId);
        glossary.setTerm(term);
        glossary.setDefinition(definition);
        glossary.setLastModified(last_modified);
        glossary.setLanguage(language);
        return glossary;
    }

    /**
     * Only the cloud id, when it is at least 1, and the term go into the map; definition, language
     * and the other fields are left out.
     */
    @Override
    public ContentValues createNewContentValuesFrom(BYGlossary entity) {
        ContentValues contentValues = new ContentValues();
        if (entity.getCloudId() != null && entity.getCloudId() >= 1) {
            contentValues.put(COLUMN_GLOSSARY_CLOUDID, entity.getCloudId());
        }
        contentValues.put(COLUMN_GLOSSARY_TERM, entity.getTerm());


        return contentValues;
    }

    /**
     * Binds parameters 2 to 8 in this order: cloud id, term, definition, searchable term,
     * searchable definition, last modified, language. The cloud id is unboxed, so it must not be
     * null.
     */
    public void bindDataToStatement(BYGlossary entity, SQLiteStatement insertGlossaryStatement) {
        insertGlossaryStatement.bindLong(2, entity.getCloudId()); //cloudId
        insertGlossaryStatement.bindString(3, entity.getTerm());
        insertGlossaryStatement.bindString(4, entity.getDefinition());
        insertGlossaryStatement.bindString(5, entity.getSearchableTerm());
        insertGlossaryStatement.bindString(6, entity.getSearchableDefinition());
        insertGlossaryStatement.bindLong(7, entity.getLastModified());
        insertGlossaryStatement.bindString(8, entity.getLanguage());
    }

    /**
     * Deletes match by cloud id alone, bound as the statement's only parameter.
     */
    public void bindDataToDeleteStatementy(BYGlossary entity, SQLiteStatement deleteEntryDefinitionStatement) {
        deleteEntryDefinitionStatement.bindLong(1, entity.getCloudId()); //cloudId

    }
}
