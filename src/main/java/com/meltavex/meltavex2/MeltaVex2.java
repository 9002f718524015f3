package com.meltavex.meltavex2;

import android.app.Application;
import android.content.Context;

import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.persistence.db.BYDataManager;
import com.meltavex.meltavex2.ui.ListActivityState;
import com.meltavex.meltavex2.websocket.GameWebSocketClient;

import java.io.File;

/**
 * The application: holds the context, the package name (the name of the app's preferences file),
 * the storage directories and the one data manager, opened when the app starts. The flags below
 * are fixed for this build.
 */
public class MeltaVex2 extends Application {

    public static final boolean RELEASE_MODE = false;
    public static final boolean ENABLE_CRASHLYTICS = false;
    public static final boolean ENABLE_CREATE_CONTENT = true;
    public static final boolean EXIT_TOAST_IS_ENABLED = true;
    public static final boolean FLOATING_ACTION_BUTTON_IS_ENABLED = true;
    public static final boolean NAV_MENU_IS_ENABLED = true;
    public static final boolean OVERRIDE_HOME_AS_UP = false;
    public static final boolean SERVER_AUTO_ACTIVATES_ON_REGISTRATION = true;

    public static Context applicationContext;
    public static String packageName;
    /** Encrypted media files and the downloaded legal texts. */
    public static File fileSystemDirectory;
    /** Decrypted copies of media files, for the web views and players. */
    public static File mediaDirectory;

    private static BYDataManager dataManager;
    private static final ListActivityState listActivityState = new ListActivityState();
    private static GameWebSocketClient gameWebsocketClient;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        packageName = getPackageName();
        BYLogger.init(applicationContext);
        initFileSystemDirectory(applicationContext);
        dataManager = new BYDataManager(applicationContext);
        dataManager();
    }

    public static void initFileSystemDirectory(Context context) {
        fileSystemDirectory = new File(context.getFilesDir(), "media");
        fileSystemDirectory.mkdirs();
        mediaDirectory = new File(context.getCacheDir(), "media");
        mediaDirectory.mkdirs();
    }

    /** The app's data manager, created and opened on first use and again after a close. */
    public static synchronized BYDataManager dataManager() {
        if (dataManager == null) {
            dataManager = new BYDataManager(applicationContext);
        }
        if (dataManager.getDatabase() == null) {
            try {
                dataManager.open();
            } catch (Exception e) {
                throw new IllegalStateException("The database can't be opened", e);
            }
        }
        return dataManager;
    }

    /** The state of the catalogue screen, shared by the screens that change what it shows. */
    public static ListActivityState listActivityState() {
        return listActivityState;
    }

    /**
     * The connection to the game server: the live one, or a new one (not connected yet) when
     * there is none or the last one was closed.
     */
    public static synchronized GameWebSocketClient initGameWebsocketClient() {
        if (gameWebsocketClient == null || gameWebsocketClient.isClosing() || gameWebsocketClient.isClosed()) {
            gameWebsocketClient = new GameWebSocketClient(applicationContext);
        }
        return gameWebsocketClient;
    }

    /** The connection made by the last initGameWebsocketClient, or null before the first one. */
    public static GameWebSocketClient getGameWebsocketClient() {
        return gameWebsocketClient;
    }
}
