package com.meltavex.meltavex2.persistence.dao;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Access to by_epubconfig, the reader settings stored per e-book media file. Nothing reads or
 * writes them yet, so only the constructor exists.
 */
public class BYEpubConfigDao extends BYDAOAbstract {

    public BYEpubConfigDao(SQLiteDatabase database) {
        super(database);
    }
}
