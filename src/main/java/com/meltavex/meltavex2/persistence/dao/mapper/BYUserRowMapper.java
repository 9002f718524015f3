package com.meltavex.meltavex2.persistence.dao.mapper;

import android.content.ContentValues;
import android.database.Cursor;

import com.meltavex.meltavex2.model.BYUser;

/**
 * Maps the rows of by_user, the account this installation is signed in with, to the POJO and
 * back.
 */
public class BYUserRowMapper implements BYRowMapper<BYUser> {

    public static final String COLUMN_ID = "user_id";
    public static final String COLUMN_USERNAME = "username";
    public static final String COLUMN_PASSWORD = "password";
    public static final String COLUMN_CLOUD_ID = "user_cloud_id";
    public static final String COLUMN_LEGAL_VERSION = "legalVersion";
    public static final String COLUMN_ANONYMOUS = "anonymous";

    @Override
    public BYUser createNewEntityFrom(Cursor resultSet) {
        BYUser user = new BYUser();
        user.setUserId(resultSet.getLong(resultSet.getColumnIndex(COLUMN_ID)));
        user.setUsername(resultSet.getString(resultSet.getColumnIndex(COLUMN_USERNAME)));
        user.setPassword(resultSet.getString(resultSet.getColumnIndex(COLUMN_PASSWORD)));
        user.setCloudId(resultSet.getString(resultSet.getColumnIndex(COLUMN_CLOUD_ID)));
        user.setAcceptedLegalVersion(resultSet.getInt(resultSet.getColumnIndex(COLUMN_LEGAL_VERSION)));
        user.setAnonymous(resultSet.getInt(resultSet.getColumnIndex(COLUMN_ANONYMOUS)) == 1);
        return user;
    }

    @Override
    public ContentValues createNewContentValuesFrom(BYUser entity) {
        // The user id is left out, so an insert lets the database assign it.
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_USERNAME, entity.getUsername());
        contentValues.put(COLUMN_PASSWORD, entity.getPassword());
        contentValues.put(COLUMN_CLOUD_ID, entity.getCloudId());
        contentValues.put(COLUMN_LEGAL_VERSION, entity.getAcceptedLegalVersion());
        contentValues.put(COLUMN_ANONYMOUS, entity.isAnonymous() ? 1 : 0);
        return contentValues;
    }
}
