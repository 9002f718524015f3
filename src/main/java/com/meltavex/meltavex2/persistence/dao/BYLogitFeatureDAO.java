package com.meltavex.meltavex2.persistence.dao;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Access point for the parameters of the logit prediction model (the by_prediction_normalize,
 * by_prediction_offset and by_prediction_weight tables, which have their own DAOs). Nothing calls
 * it yet, so only the constructor exists.
 */
public class BYLogitFeatureDAO extends BYDAOAbstract {

    public BYLogitFeatureDAO(SQLiteDatabase database) {
        super(database);
    }
}
