package com.meltavex.meltavex2.persistence.dao;

import com.meltavex.meltavex2.model.BYUser;
import com.meltavex.meltavex2.persistence.dao.mapper.BYUserRowMapper;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Access to by_user, which holds the one account this installation is signed in with.
 */
public class BYUserDAO extends BYDAOAbstract {

    private static final String SQL_SELECT_USER = "SELECT user_id, username, password, user_cloud_id, legalVersion, anonymous FROM by_user";

    public BYUserDAO(SQLiteDatabase database) {
        super(database);
    }

    /**
     * Returns the signed-in user, or null while nobody has signed in. Should the table ever hold
     * several rows, the oldest one is returned.
     */
    public BYUser loadUser() {
        return loadEntity(SQL_SELECT_USER + " ORDER BY user_id LIMIT 1", null, new BYUserRowMapper());
    }

    /**
     * Stores the user signed in on this installation and gives it its new id.
     */
    public void saveUser(BYUser user) {
        Long id = saveEntity("by_user", user, new BYUserRowMapper());
        if (id != null) {
            user.setUserId(id);
        }
    }

    public void updateUser(BYUser user) {
        updateEntity("by_user", user, new BYUserRowMapper(), "user_id = ?", new String[]{"" + user.getUserId()});
    }
}
