package com.meltavex.meltavex2.cloud;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.authorization.PreCallServiceCheck;
import com.meltavex.meltavex2.exceptions.BYMaintenanceModeException;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYUser;
import com.meltavex.meltavex2.persistence.SharedPreferencesUtil;
import com.meltavex.meltavex2.persistence.dao.BYUserDAO;
import com.meltavex.meltavex2.persistence.db.BYConfiguration;
import com.meltavex.meltavex2.ui.preferences.BYSharedPreferences;

import org.apache.commons.lang3.exception.ExceptionUtils;

import java.io.IOException;
import java.util.concurrent.CancellationException;

/**
 * Background service that takes the login and synchronisation commands of the screens (int extra
 * "INTENT_CMD_KEY") one after the other: 1 sync (extras CMD_START_SYNC_AUTOSYNC_KEY for a quiet
 * automatic sync, "com.meltavex.meltavex2.userIsLearning" to only upload while a session is
 * open), 2 login with CMD_LOGIN_USERNAME_KEY and CMD_LOGIN_PASSWORD_KEY, 3 login with the cookie
 * of the single sign-on page, 512 sync once the legal terms are accepted, 4 fetch the media of a
 * game lobby. While it works the static flags say so and the progress of a sync is kept in the
 * preferences; the outcome goes out as a local "updateBroadcast" with the int extra
 * INTENT_MSG_KEY (the MSG_ codes below, 0 only refreshes the progress).
 */
@SuppressWarnings("deprecation")
public class BYSynchronizerService extends IntentService {

    public static final String TAG = "BYSynchronizerService";

    public static final int CMD_SYNC = 1;
    public static final int CMD_LOGIN = 2;
    public static final int CMD_SSO_LOGIN = 3;
    public static final int CMD_GAME_SYNC = 4;
    public static final int CMD_SYNC_AFTER_LEGALS = 512;

    public static final int MSG_PROGRESS = 0;
    public static final int MSG_SYNC_SUCCEEDED_QUIET = 153;
    public static final int MSG_SYNC_SUCCEEDED = 256;
    public static final int MSG_SYNC_FAILED = 288;
    public static final int MSG_LOGIN_SUCCEEDED = 512;
    public static final int MSG_LOGIN_FAILED = 513;
    public static final int MSG_WRONG_DB_VERSION = 515;
    public static final int MSG_MAINTENANCE_MODE = 516;
    public static final int MSG_NO_CONNECTION = 517;
    public static final int MSG_ACCOUNT_NOT_ACTIVATED = 519;
    public static final int MSG_MAX_DEVICES_COUNT_REACHED = 520;
    public static final int MSG_SERVER_UNREACHABLE = 521;
    public static final int MSG_AUTHOR_NEEDS_SAFE_SYNC = 528;
    public static final int MSG_AGB_NOT_ACCEPTED = 529;
    public static final int MSG_ACCESS_DENIED = 530;
    public static final int MSG_GAME_SYNC_FAILED = 531;
    public static final int MSG_FILECARDS_EXCEEDED = 532;
    public static final int MSG_QUOTA_EXCEEDED = 533;
    public static final int MSG_WRONG_USER = 534;

    private static final String EXTRA_RECEIVED_AT = "com.meltavex.meltavex2.receivedAt";

    private static volatile boolean syncing = false;
    private static volatile boolean gameSync = false;
    private static volatile boolean loggingIn = false;
    private static volatile boolean abortRequested = false;
    /** When the last complete sync ended (elapsed realtime); requests made before are covered. */
    private static volatile long lastSyncSucceededAt = -1;

    public BYSynchronizerService() {
        super(TAG);
    }

    /**
     * Starts the service with the given command.
     */
    public static void sendCommand(Context context, int command) {
        Intent intent = new Intent(context, BYSynchronizerService.class);
        intent.putExtra("INTENT_CMD_KEY", command);
        context.startService(intent);
    }

    /**
     * Fetches the media files of the game lobby that are not on this device yet.
     */
    public static void sendStartGameSync(Context context, String lobbyId) {
        Intent intent = new Intent(context, BYSynchronizerService.class);
        intent.putExtra("INTENT_CMD_KEY", CMD_GAME_SYNC);
        intent.putExtra("lobbyId", lobbyId);
        context.startService(intent);
    }

    /**
     * Stops the running sync after its current step; nothing is broadcast for it.
     */
    public static void abortCurrentSync() {
        abortRequested = true;
    }

    public static boolean isSyncing() {
        return syncing;
    }

    public static boolean isGameSync() {
        return gameSync;
    }

    public static boolean isLoggingIn() {
        return loggingIn;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            intent.putExtra(EXTRA_RECEIVED_AT, SystemClock.elapsedRealtime());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        abortRequested = false;
        switch (intent.getIntExtra("INTENT_CMD_KEY", -1)) {
            case CMD_SYNC:
                sync(intent.getBooleanExtra("CMD_START_SYNC_AUTOSYNC_KEY", false),
                        intent.getBooleanExtra("com.meltavex.meltavex2.userIsLearning", false),
                        intent.getLongExtra(EXTRA_RECEIVED_AT, Long.MAX_VALUE));
                break;
            case CMD_SYNC_AFTER_LEGALS:
                sync(false, false, intent.getLongExtra(EXTRA_RECEIVED_AT, Long.MAX_VALUE));
                break;
            case CMD_LOGIN:
                login(intent.getStringExtra("CMD_LOGIN_USERNAME_KEY"), intent.getStringExtra("CMD_LOGIN_PASSWORD_KEY"));
                break;
            case CMD_SSO_LOGIN:
                login(null, null);
                break;
            case CMD_GAME_SYNC:
                gameSync(intent.getStringExtra("lobbyId"));
                break;
            default:
                break;
        }
    }

    // ------------------------------------------------------------------------------------------
    // login

    /**
     * Signs in with user name and password, or without them with the stored session cookie, and
     * stores the account as the local user.
     */
    private void login(String username, String password) {
        loggingIn = true;
        broadcast(MSG_PROGRESS);
        int result;
        try {
            result = signIn(username, password);
        } catch (Exception e) {
            log("Login failed", e);
            result = messageFor(e, MSG_LOGIN_FAILED);
        }
        loggingIn = false;
        broadcast(result);
    }

    private int signIn(String username, String password) throws Exception {
        BYRESTConnector connector = BYRESTConnector.getInstance(this);
        if (!connector.isNetworkAvailable()) {
            return MSG_NO_CONNECTION;
        }
        if (!PreCallServiceCheck.getInstance(connector).serverRequestGranted(this)) {
            return MSG_MAINTENANCE_MODE;
        }
        BYLoginService loginService = new BYLoginService(connector, this);
        BYUser account = username == null ? loginService.loginWithCookie() : loginService.login(username, password);

        // This installation keeps one account; another one needs a logout first.
        BYUserDAO userDAO = MeltaVex2.dataManager().getUserDAO();
        BYUser stored = userDAO.loadUser();
        if (stored == null) {
            userDAO.saveUser(account);
        } else if (stored.getUsername().equals(account.getUsername())) {
            account.setUserId(stored.getUserId());
            userDAO.updateUser(account);
        } else {
            return MSG_WRONG_USER;
        }
        connector.setDefaultUser(userDAO.loadUser());

        if (account.getAcceptedLegalVersion() < loginService.getCurrentLegalVersion()) {
            return MSG_AGB_NOT_ACCEPTED;
        }
        return MSG_LOGIN_SUCCEEDED;
    }

    // ------------------------------------------------------------------------------------------
    // sync

    /**
     * Uploads the changes of this device and, unless the user is learning, downloads what is new
     * on the server. A request that came in while another sync ran is covered by that sync.
     */
    private void sync(boolean quiet, boolean uploadOnly, long receivedAt) {
        if (receivedAt <= lastSyncSucceededAt) {
            if (!quiet) {
                broadcast(MSG_SYNC_SUCCEEDED);
            }
            return;
        }
        BYUser user = MeltaVex2.dataManager().getUserDAO().loadUser();
        if (user == null) {
            broadcast(MSG_SYNC_FAILED);
            return;
        }

        final SharedPreferencesUtil preferences = new SharedPreferencesUtil(this);
        preferences.setOverallProgressMax(BYSynchronizer.UPLOAD_STEPS + (uploadOnly ? 0 : BYSynchronizer.DOWNLOAD_STEPS));
        preferences.setDetailProgressMax(preferences.getOverallProgressMax());
        setProgress(preferences, 0);
        syncing = true;
        broadcast(MSG_PROGRESS);

        int result;
        try {
            BYRESTConnector connector = BYRESTConnector.getInstance(this);
            if (!connector.isNetworkAvailable()) {
                result = MSG_NO_CONNECTION;
            } else if (!PreCallServiceCheck.getInstance(connector).serverRequestGranted(this)) {
                result = MSG_MAINTENANCE_MODE;
            } else {
                connector.setDefaultUser(user);
                BYSynchronizer synchronizer = new BYSynchronizer(connector, new BYSynchronizer.StepListener() {
                    @Override
                    public void onStepDone() {
                        if (abortRequested) {
                            throw BYSynchronizer.aborted();
                        }
                        setProgress(preferences, preferences.getOverallProgress() + 1);
                        broadcast(MSG_PROGRESS);
                    }
                });
                synchronizer.upload();
                if (!uploadOnly) {
                    synchronizer.download();
                    // The content is complete now: the home screen may show it and no full sync
                    // is due any more.
                    getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE).edit()
                            .putBoolean(BYSharedPreferences.INITIAL_SYNC_SUCCEEDED, true).commit();
                    MeltaVex2.dataManager().getSettingsDAO().saveValue(0, BYConfiguration.DEFAULT_FORCE_NEW_SYNC);
                    lastSyncSucceededAt = SystemClock.elapsedRealtime();
                }
                preferences.setLastSyncTime(System.currentTimeMillis());
                result = quiet ? MSG_SYNC_SUCCEEDED_QUIET : MSG_SYNC_SUCCEEDED;
            }
        } catch (CancellationException e) {
            result = -1;
        } catch (Exception e) {
            log("Sync failed", e);
            result = messageFor(e, MSG_SYNC_FAILED);
        }
        syncing = false;
        setProgress(preferences, 0);
        if (result != -1) {
            broadcast(result);
        }
    }

    private static void setProgress(SharedPreferencesUtil preferences, int progress) {
        preferences.setOverallProgress(progress);
        // The part being worked on is shown as the secondary progress.
        preferences.setDetailProgress(progress == 0 ? 0 : Math.min(progress + 1, preferences.getDetailProgressMax()));
    }

    /**
     * Fetches the lobby's media files. The flag stays set until the outcome has reached the
     * screens, which leave a lobby whose game sync failed.
     */
    private void gameSync(String lobbyId) {
        gameSync = true;
        int result;
        try {
            BYRESTConnector connector = BYRESTConnector.getInstance(this);
            connector.setDefaultUser(MeltaVex2.dataManager().getUserDAO().loadUser());
            new BYSynchronizer(connector, new BYSynchronizer.StepListener() {
                @Override
                public void onStepDone() {
                    if (abortRequested) {
                        throw BYSynchronizer.aborted();
                    }
                }
            }).downloadLobbyMedia(lobbyId);
            result = MSG_SYNC_SUCCEEDED_QUIET;
        } catch (CancellationException e) {
            result = -1;
        } catch (Exception e) {
            log("Game sync failed", e);
            result = MSG_GAME_SYNC_FAILED;
        }
        if (result != -1) {
            broadcast(result);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                gameSync = false;
            }
        });
    }

    // ------------------------------------------------------------------------------------------

    /**
     * The message for a refusal of the server or a failure to reach it.
     */
    private static int messageFor(Exception e, int fallback) {
        if (e instanceof BYMaintenanceModeException) {
            return MSG_MAINTENANCE_MODE;
        }
        if (e instanceof IOException) {
            return MSG_SERVER_UNREACHABLE;
        }
        if (e instanceof BYRESTConnector.ServerException) {
            BYRESTConnector.ServerException refusal = (BYRESTConnector.ServerException) e;
            switch (refusal.getErrorCode()) {
                case "LOGIN_FAILED":
                    return MSG_LOGIN_FAILED;
                case "WRONG_DB_VERSION":
                    return MSG_WRONG_DB_VERSION;
                case "NOT_ACTIVATED":
                    return MSG_ACCOUNT_NOT_ACTIVATED;
                case "MAX_DEVICES":
                    return MSG_MAX_DEVICES_COUNT_REACHED;
                case "AUTHOR_NEEDS_SAFE_SYNC":
                    return MSG_AUTHOR_NEEDS_SAFE_SYNC;
                case "LEGAL_NOT_ACCEPTED":
                    return MSG_AGB_NOT_ACCEPTED;
                case "ACCESS_DENIED":
                    return MSG_ACCESS_DENIED;
                case "FILECARDS_EXCEEDED":
                    return MSG_FILECARDS_EXCEEDED;
                case "WRONG_USER":
                    return MSG_WRONG_USER;
                case "QUOTA_EXCEEDED":
                    return MSG_QUOTA_EXCEEDED;
                default:
                    if (refusal.getStatus() == 401) {
                        return MSG_LOGIN_FAILED;
                    }
            }
        }
        return fallback;
    }

    private void broadcast(int message) {
        Intent intent = new Intent("updateBroadcast");
        intent.putExtra("INTENT_MSG_KEY", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void log(String text, Exception e) {
        BYLogger.log(TAG, BYLogSettings.Module.SYNC, BYLogSettings.Level.e, text + " " + ExceptionUtils.getStackTrace(e));
    }
}
