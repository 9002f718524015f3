package com.meltavex.meltavex2.logout;

import android.content.Context;
import android.content.Intent;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.persistence.SharedPreferencesUtil;
import com.meltavex.meltavex2.ui.BYChooseLoginActivity;
import com.meltavex.meltavex2.ui.notifications.BYNotificationCenter;

import org.apache.commons.io.FileUtils;

import java.io.IOException;

/**
 * Logout steps: wipe the local database and the app's preferences file and start the app again on
 * the login chooser. The settings screen runs them after the final sync of a registered user
 * (logOutAfterSync) or, for an anonymous user, after the user confirms losing the local content.
 */
public class LogoutHelper {

    /**
     * File name of the local database, as created by BYDataManager.
     */
    private static final String DATABASE_NAME = "bydatabase.db";

    /**
     * Called once the sync that a registered user's logout starts has succeeded, so nothing of the
     * user is lost: the reminder stops, the local data goes and the login chooser opens.
     */
    public static void logOutAfterSync(Context context) {
        BYNotificationCenter.cancelNotification(context);
        deleteDb(context);
        clearSharedPreferences(context);
        restartApp(context);
    }

    /**
     * Closes the database and deletes its file, and the media files of its rows, then opens a new,
     * empty database at once, so the screens still open (the settings screen saves on its pause
     * through the same data manager) find one; the server client forgets the user.
     */
    public static void deleteDb(Context context) {
        MeltaVex2.dataManager().close();
        boolean deleted = context.getApplicationContext().deleteDatabase(DATABASE_NAME);
        MeltaVex2.dataManager();
        BYLogger.log(LogoutHelper.class.getName(), BYLogSettings.Module.DB, BYLogSettings.Level.i,
                "Database deleted on logout: " + deleted);
        try {
            FileUtils.cleanDirectory(MeltaVex2.fileSystemDirectory);
            FileUtils.cleanDirectory(MeltaVex2.mediaDirectory);
        } catch (IOException | IllegalArgumentException e) {
            BYLogger.log(LogoutHelper.class.getName(), BYLogSettings.Module.DB, BYLogSettings.Level.e,
                    "Media files not deleted on logout: " + e);
        }
        BYRESTConnector.getInstance(context).setDefaultUser(null);
    }

    /**
     * Clears the app's preferences file (the one named after the package). The application context
     * is used, so the settings screen's own getSharedPreferences is bypassed.
     */
    public static void clearSharedPreferences(Context context) {
        new SharedPreferencesUtil(context).clear();
    }

    /**
     * Starts the login chooser, the app's launcher screen, in a fresh task; every screen still
     * open is closed.
     */
    public static void restartApp(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), BYChooseLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.getApplicationContext().startActivity(intent);
    }
}
