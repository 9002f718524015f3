package com.meltavex.meltavex2.cloud.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The id of this installation: a random UUID made on first use and kept in a private preferences
 * file, so it stays the same until the app's data is cleared. Statistics rows carry it as their
 * hardwareID.
 */
public final class BYInstallationIDUtil {

    private static final String PREFERENCES_NAME = "installation";
    private static final String KEY_INSTALLATION_ID = "installationID";

    private static String installationID;

    private BYInstallationIDUtil() {
    }

    public static synchronized String getInstallationID(Context context) {
        if (installationID == null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            String id = preferences.getString(KEY_INSTALLATION_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferences.edit().putString(KEY_INSTALLATION_ID, id).commit();
            }
            installationID = id;
        }
        return installationID;
    }
}
