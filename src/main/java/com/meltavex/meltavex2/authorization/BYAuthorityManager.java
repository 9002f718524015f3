package com.meltavex.meltavex2.authorization;

import android.content.ContentValues;
import android.database.Cursor;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.model.BYFeatureType;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.List;

/**
 * The user's rights, as the sync last stored them: each authority (a role, licence or product)
 * may expire and unlocks features by code (by_authority, by_feature). A feature is granted while
 * one of its authorities has not expired.
 */
public class BYAuthorityManager {

    private static final String SQL_HAS_FEATURE = "SELECT COUNT(*) FROM by_feature f, by_authority a "
            + "WHERE f.fk_authority = a.authority AND f.featureCode = ? "
            + "AND (a.expirationDate IS NULL OR a.expirationDate = 0 OR a.expirationDate > ?)";

    private static final BYAuthorityManager INSTANCE = new BYAuthorityManager();

    private BYAuthorityManager() {
    }

    public static BYAuthorityManager getInstance() {
        return INSTANCE;
    }

    public boolean hasUserRightOf(BYFeatureType feature) {
        Cursor cursor = MeltaVex2.dataManager().getDatabase().rawQuery(SQL_HAS_FEATURE,
                new String[]{feature.name(), String.valueOf(System.currentTimeMillis())});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Replaces the stored rights with those the server sent.
     */
    public void saveAuthorities(List<Authority> authorities) {
        SQLiteDatabase database = MeltaVex2.dataManager().getDatabase();
        database.beginTransaction();
        try {
            database.delete("by_feature", null, null);
            database.delete("by_authority", null, null);
            for (Authority authority : authorities) {
                ContentValues values = new ContentValues();
                values.put("authority", authority.authority);
                values.put("expirationDate", authority.expirationDate);
                database.insert("by_authority", null, values);
                if (authority.features == null) {
                    continue;
                }
                for (Feature feature : authority.features) {
                    ContentValues featureValues = new ContentValues();
                    featureValues.put("feature_id", feature.featureId);
                    featureValues.put("featureCode", feature.featureCode);
                    featureValues.put("fk_authority", authority.authority);
                    database.insert("by_feature", null, featureValues);
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * One right as the server sends it; an expiration date of 0 never expires.
     */
    public static class Authority {
        String authority;
        long expirationDate;
        List<Feature> features;
    }

    public static class Feature {
        long featureId;
        String featureCode;
    }
}
