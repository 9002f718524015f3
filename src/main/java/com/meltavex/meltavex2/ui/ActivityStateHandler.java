/*
 * Shows sync and login progress dialogs and sync result dialogs on whichever activity is currently
 * resumed, and schedules a delayed background sync when that activity pauses. Activities call
 * onResume and onPause in pairs, and all state is static: onResume stores the activity, builds
 * both progress dialogs for it and registers the receiver, while onPause unregisters it, dismisses
 * and nulls the dialogs and then clears the activity. The synchronizer service reports progress
 * through shared preferences and its static flags, and reports outcomes as local "updateBroadcast"
 * intents carrying an INTENT_MSG_KEY code. The receiver refreshes the progress dialogs and maps
 * each code to a dialog or an activity-specific reaction.
 */
package com.meltavex.meltavex2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.authorization.DailyRequirementsService;
import com.meltavex.meltavex2.cloud.BYSynchronizerService;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.logout.LogoutHelper;
import com.meltavex.meltavex2.model.BYUser;
import com.meltavex.meltavex2.persistence.SharedPreferencesUtil;
import com.meltavex.meltavex2.persistence.db.BYConfiguration;
import com.meltavex.meltavex2.ui.dialog.BYAcceptLegalsDialog;
import com.meltavex.meltavex2.ui.dialog.BYDialogCreator;
import com.meltavex.meltavex2.ui.dialog.BYProgressDialog;
import com.meltavex.meltavex2.ui.game.BYLobbyActivity;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

/**
 * This utility class should handle various sync status indicators on activities.
 */
public class ActivityStateHandler {
	/**
	 * This TAG should be used for any logging command.
	 */
	private static final String TAG = ActivityStateHandler.class.getSimpleName();

	/**
	 * Pending autosync for the last paused activity; each onResume cancels it and replaces it, so
	 * only a pause that is not followed by a resume within the delay starts a sync.
	 */
	private static Timer backgroundSyncTimer = new Timer();
	/**
	 * Delay in milliseconds before the autosync service is started; 10000 / 1000 gives the 10
	 * seconds printed in the log.
	 */
	private static final int AUTOSYNC_START_DELAY = 10000;

	/**
	 * The attached activity.
	 */
	private static Activity activity;
	/**
	 * A progress dialog with style horizontal shown on user activities.
	 */
	private static ProgressDialog syncProgressDialog;
	/**
	 * A progress dialog with style spinner to indicate the login process.
	 */
	private static ProgressDialog loginProgressDialog;

	/**
	 * Receiver to handle different meltavex specific messages and update dialogs accordingly.
	 */
	private static BroadcastReceiver receiver = new ActivityStateHandlerBroadcastReceiver();

	/**
	 * This method should be used when an Activity is resumed.
	 * @param caller class to be called when resuming the activity
	 */
	public static void onResume(Activity caller) {
		// Every later step relies on the static fields set here, so onResume must run before the
		// receiver or updateSyncDialog can touch the dialogs.
		Log.d(TAG, "RESUME " + caller.getClass().getSimpleName());

		// delete scheduled backgroundSyncTimer
		backgroundSyncTimer.cancel();
		// A cancelled java.util.Timer rejects new tasks with IllegalStateException, so a fresh one
		// is needed for the next onPause to schedule on.
		backgroundSyncTimer = new Timer();

		activity = caller;
		// The dialogs are rebuilt on each resume because they are tied to the activity passed in,
		// and onPause drops the previous ones.
		syncProgressDialog = new BYProgressDialog(activity, activity.getString(R.string.synchronize), false,
				ProgressDialog.STYLE_HORIZONTAL);
		loginProgressDialog = new BYProgressDialog(activity, caller.getString(R.string.login), false,
				ProgressDialog.STYLE_SPINNER);

		// register message receiver
		LocalBroadcastManager.getInstance(caller)
			.registerReceiver(receiver, new IntentFilter("updateBroadcast"));
		// Failures in the daily requirements are printed and swallowed, so the receiver stays
		// registered and the dialog refresh below still runs.
		try {
			DailyRequirementsService.doDailyRequirements(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Brings the dialogs in line with a sync or login that was already running before this
		// activity resumed, since no broadcast may arrive for it.
		updateSyncDialog(caller);

	}

	/**
	 * This method should be used when an Activity is paused.
	 * @param caller class to be called when pausing the activity
	 */
	public static void onPause(final Activity caller) {
		// The receiver is unregistered before the dialogs are nulled, so no later broadcast can
		// reach updateSyncDialog with null dialog fields.
		Log.d(TAG, "PAUSE " + caller.getClass().getSimpleName());

		LocalBroadcastManager.getInstance(caller).unregisterReceiver(receiver);

		// stop foreground only processing visualisation
		if (syncProgressDialog.isShowing()) {
			syncProgressDialog.dismiss();
		}
		syncProgressDialog = null;

		if (loginProgressDialog.isShowing()) {
			loginProgressDialog.dismiss();
		}
		loginProgressDialog = null;

		// start background processing calls, only if no safe sync is forced
		if(MeltaVex2.dataManager().getSettingsDAO().loadIntegerValue(BYConfiguration.DEFAULT_FORCE_NEW_SYNC).intValue()==0) {
		    // Reached only when the stored DEFAULT_FORCE_NEW_SYNC value is 0; any other value
		    // skips the autosync entirely.
		    Log.d(TAG, "Prepare to start autosync");
			Intent service = new Intent(activity.getApplicationContext(), BYSynchronizerService.class);
			// The application context is captured because the timer task runs after the activity
			// field has been set to null at the end of this method.
			final Context ctx = activity.getApplicationContext();
			// command 1: start sync
			service.putExtra("INTENT_CMD_KEY", BYSynchronizerService.CMD_SYNC);
			service.putExtra("CMD_START_SYNC_AUTOSYNC_KEY", true);
			// The comparison uses the exact class, so a subclass of BYLearningActivity reports
			// false.
			service.putExtra("com.meltavex.meltavex2.userIsLearning", caller.getClass() == BYLearningActivity.class);

			SharedPreferencesUtil prefs = new SharedPreferencesUtil(activity);
			BYUser user = MeltaVex2.dataManager().getUserDAO().loadUser();

			// Sync is scheduled for a non-anonymous user when either WLAN-only is off, or it is on
			// and the active network is Wi-Fi; for example, WLAN-only on over mobile data takes
			// the else branch and only logs.
			if(!user.isAnonymous()  && (!prefs.isAutosyncWlanOnly() || (prefs.isAutosyncWlanOnly() && isWlan()))) {
				Log.d(TAG, String.format("autosync will start in %d seconds", (int)AUTOSYNC_START_DELAY/1000));
				backgroundSyncTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						try {
							// Runs on the timer thread; startService can throw
							// IllegalStateException when the platform refuses to start a service,
							// and it is logged so the exception does not escape into the timer
							// thread.
							ctx.startService(service);
						}catch (IllegalStateException e){
							BYLogger.crashlyticsLog(e);
						}
					}
				}, AUTOSYNC_START_DELAY);
			}else{
				Log.d(TAG, String.format("autosync will not be triggered for reasons: [user is anonymous: %b], [wlan available: %b], [wlan only sync: %b]",
						user.isAnonymous(), isWlan(),prefs.isAutosyncWlanOnly()));
			}
		}

		// Must stay after the autosync block, because isWlan reads this static field.
		activity = null;

	}

	/**
	 * No active network gives false, and only the Wi-Fi network type counts, so ethernet or mobile
	 * data also return false; requires the activity field to be set.
	 */
	private static boolean isWlan() {
		ConnectivityManager conMan = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = conMan.getActiveNetworkInfo();
		if (netInfo == null) {
			return false;
		}
		return netInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Shows the default message dialog box for login and sync information.
	 * @param title of dialog
	 * @param message to show
	 * @param style of alert dialog
	 * @param buttonText for default button
	 */
	private static void showMessage(String title, String message, int style, String buttonText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message).setCancelable(false).setPositiveButton("OK", null);
		builder.setTitle(title);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * This method should be used to update a dialog, if the sync status of the caller activity has been changed.
	 * @param context of sync service
	 */
	private static void updateSyncDialog(Context context) {
		// Called only while the dialogs exist, from onResume or from the receiver while an
		// activity is attached.
		SharedPreferencesUtil prefs = new SharedPreferencesUtil(context);

		// During a game sync the progress dialogs are left exactly as they are.
		if (BYSynchronizerService.isGameSync()){
			return;
		}
		if (BYSynchronizerService.isSyncing()) {
			if (!syncProgressDialog.isShowing()) {
				syncProgressDialog.show();
			}
			// The bar uses the overall max and progress, and the detail progress as the secondary
			// bar; for example, max 10 with overall 3 fills 30 percent.
			syncProgressDialog.setMax(prefs.getOverallProgressMax());
			syncProgressDialog.setProgress(prefs.getOverallProgress());
			syncProgressDialog.setSecondaryProgress(prefs.getDetailProgress());
		} else {
			if (syncProgressDialog.isShowing()) {
				// Progress is reset to 0 before dismissing so the next sync does not show a stale
				// bar when it opens.
				syncProgressDialog.setProgress(0);
				syncProgressDialog.dismiss();
			}
		}

		if (BYSynchronizerService.isLoggingIn()) {
			if (!loginProgressDialog.isShowing()) {
				loginProgressDialog.show();
			}
		} else {
			if (loginProgressDialog.isShowing()) {
				loginProgressDialog.dismiss();
			}
		}
	}

	/**
	 * Receiver to handle different meltavex specific messages and update dialogs accordingly.
	 */
	private static final class ActivityStateHandlerBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The activity check keeps the refresh away from the nulled dialogs after onPause; the
			// message code defaults to -1 when the intent has no INTENT_MSG_KEY extra.
			if (activity != null) {
				updateSyncDialog(context);
			}
			int msg = intent.getIntExtra("INTENT_MSG_KEY", -1);
			if (msg == BYSynchronizerService.MSG_LOGIN_FAILED) {
				Log.d(TAG, "MSG_LOGIN_FAILED");
				BYDialogCreator.getInstance((AppCompatActivity) activity).createLoginFailedDialog();
			}

			// Each code is tested in its own if block, and the AppCompatActivity checks guard the
			// casts that the dialog creator needs.
			if (msg == BYSynchronizerService.MSG_AGB_NOT_ACCEPTED && activity instanceof AppCompatActivity) {
				final AppCompatActivity fragmentActivity = (AppCompatActivity) activity;
				Log.d(TAG, "MSG_AGB_NOT_ACCEPTED");
				BYAcceptLegalsDialog acceptDialog = new BYAcceptLegalsDialog(fragmentActivity, new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						Log.d(TAG, "BYAcceptLegalsDialog - accepted");
						// After the legals are accepted, a login screen moves on to the home
						// screen before the service is told to continue the sync.
						if (fragmentActivity instanceof BYLoginActivity) {
							((BYLoginActivity) fragmentActivity).startHomeActivity();
						}
						BYSynchronizerService.sendCommand(fragmentActivity, BYSynchronizerService.CMD_SYNC_AFTER_LEGALS);
						return null;
					}
				});
				acceptDialog.show(fragmentActivity.getSupportFragmentManager(), "acceptDialog");
			}
			if (msg == BYSynchronizerService.MSG_WRONG_DB_VERSION && activity instanceof AppCompatActivity) {
				Log.d(TAG, "MSG_WRONG_DBVERSION");
				BYDialogCreator.getInstance((AppCompatActivity) activity).createDialogWrongDBVersion();
			}
			if (msg == BYSynchronizerService.MSG_ACCOUNT_NOT_ACTIVATED && activity instanceof AppCompatActivity) {
				Log.d(TAG, "MSG_ACCOUNT_NOT_ACTIVATED");
				BYDialogCreator.getInstance((AppCompatActivity) activity).createAccountNotActivated();
			}
			if (msg == BYSynchronizerService.MSG_ACCESS_DENIED && activity instanceof AppCompatActivity) {
				Log.d(TAG, "MSG_ACCESS_DENIED");
				final Callable<Void> expiredCallback = new Callable<Void> () {
					@Override
					public Void call() throws Exception {
						// Reads the static activity when the user acts on the dialog, not when the
						// broadcast arrived, and reopens login with the stored username and the
						// previous-failure flag under request code 1.
						Intent loginIntent = new Intent(activity, BYLoginActivity.class);
						loginIntent.putExtra("CMD_LOGIN_USERNAME_KEY",
								MeltaVex2.dataManager().getUserDAO().loadUser().getUsername());
						loginIntent.putExtra("CMD_PREVIOUS_LOGIN_FAILED", true);
						activity.startActivityForResult(loginIntent, 1);
						return null;
					}
				};
				BYDialogCreator.getInstance((AppCompatActivity) activity).createUserRoleExpired(expiredCallback);
			}
			if (msg == BYSynchronizerService.MSG_SYNC_SUCCEEDED && activity instanceof AppCompatActivity) {
				Log.d(TAG, "MSG_SYNC_SUCCEEDED");
				// Only the first matching activity type reacts, so the pie chart check decides for
				// an activity that also matches a later type; any other activity gets the generic
				// success dialog.
				if (activity instanceof BYHomePieChartActivity) {
					((BYHomePieChartActivity) activity).showStaticsOverviewAfterSync();
				}else if (activity instanceof BYHomeActivity) {
					((BYHomeActivity) activity).gotoCatalog(null);
				} else if (activity instanceof BYShopActivity) {
					((BYShopActivity) activity).showPurchaseSuccessDialog();
				}else {
					BYDialogCreator.getInstance((AppCompatActivity) activity).createSyncSuccessDialog();
				}
			}
			if (msg == BYSynchronizerService.MSG_SYNC_SUCCEEDED_QUIET && activity instanceof AppCompatActivity) {
				Log.d(TAG, "MSG_SYNC_SUCCEEDED_QUIET");
				// A quiet success only logs, even in the lobby.
				if (activity instanceof BYLobbyActivity) {
					Log.d(TAG, "MSG_SYNC_SUCCEEDED_QUIET in BYLobbyActivity");
				}
			}

			if (msg == BYSynchronizerService.MSG_SERVER_UNREACHABLE && activity instanceof AppCompatActivity) {
				Log.d(TAG, "MSG_SERVER_UNREACHABLE");
				BYDialogCreator.getInstance((AppCompatActivity) activity).createServerUnreachable();
			}

			if (msg == BYSynchronizerService.MSG_NO_CONNECTION && activity instanceof AppCompatActivity) {
				Log.d(TAG, "MSG_NO_CONNECTION");
				BYDialogCreator.getInstance((AppCompatActivity) activity).createNoInternetConnectionAvailable();
			}

			if (msg == BYSynchronizerService.MSG_MAX_DEVICES_COUNT_REACHED && activity instanceof AppCompatActivity) {
				Log.d(TAG, "MSG_MAX_DEVICES_COUNT_REACHED");
				BYDialogCreator.getInstance((AppCompatActivity) activity).createMaxDevicesCountReached();
			}

			if (msg == BYSynchronizerService.MSG_MAINTENANCE_MODE && activity instanceof AppCompatActivity) {
				Log.d(TAG, "MSG_MAINTAINANCE_MODE");
				BYDialogCreator.getInstance((AppCompatActivity) activity).createPreCallServiceCheckFailed();
			}
			if (msg == BYSynchronizerService.MSG_AUTHOR_NEEDS_SAFE_SYNC && activity instanceof AppCompatActivity) {
				Log.d(TAG, "MSG_AUTHOR_NEEDS_SAFE_SYNC");
				BYDialogCreator.getInstance((AppCompatActivity) activity).createAuthorNeedsSafeSync();
			}
			if (msg == BYSynchronizerService.MSG_SYNC_FAILED && activity instanceof AppCompatActivity) {
				Log.d(TAG, "MSG_SYNC_FAILED");
				BYDialogCreator.getInstance((AppCompatActivity) activity).createSyncErrorDialog();
			}
			if (msg == BYSynchronizerService.MSG_FILECARDS_EXCEEDED && activity instanceof AppCompatActivity) {
				Log.d(TAG, "MSG_FILECARDS_EXCEEDED");
				BYDialogCreator.getInstance((AppCompatActivity) activity).createFilecardExceededError();
			}
			if (msg == BYSynchronizerService.MSG_QUOTA_EXCEEDED && activity instanceof AppCompatActivity) {
				Log.d(TAG, "MSG_QUOTA_EXCEEDED");
				BYDialogCreator.getInstance((AppCompatActivity) activity).createQuotaExceededError();
			}
			if (msg == BYSynchronizerService.MSG_GAME_SYNC_FAILED && activity instanceof AppCompatActivity) {
				Log.d(TAG, "MSG_GAME_SYNC_FAILED");
				// Reacts only if the service still reports a game sync and the lobby is the
				// attached activity; otherwise the failure is ignored here.
				if (BYSynchronizerService.isGameSync()) {
					if (activity instanceof BYLobbyActivity) {
						((BYLobbyActivity) activity).leaveLobbyWithFailedSyncDialog();
					}
				}
			}
			if(msg == BYSynchronizerService.MSG_WRONG_USER && activity instanceof AppCompatActivity){
				Log.d(TAG, "MSG_WRONG_USER");
				BYDialogCreator.getInstance((AppCompatActivity) activity).createWrongUserDialog();
			}

			// Runs after the generic handling above, so on the config screen a failure such as
			// MSG_SYNC_FAILED shows the error dialog and also ends a pending logout.
			if(activity instanceof BYConfigActivity){
				if(((BYConfigActivity) activity).isLogoutRunning()){
					// A pending logout finishes after either kind of success; the listed failure
					// codes clear the pending flag and alert the user instead of logging out.
					if (msg == BYSynchronizerService.MSG_SYNC_SUCCEEDED || msg == BYSynchronizerService.MSG_SYNC_SUCCEEDED_QUIET) {
						((BYConfigActivity) activity).setIsLogoutRunning(false);
						LogoutHelper.logOutAfterSync(context);
					}
					if (msg == BYSynchronizerService.MSG_SYNC_FAILED || msg == 518
							|| msg == BYSynchronizerService.MSG_SERVER_UNREACHABLE || msg == BYSynchronizerService.MSG_QUOTA_EXCEEDED
							|| msg == BYSynchronizerService.MSG_FILECARDS_EXCEEDED || msg == BYSynchronizerService.MSG_WRONG_USER) {

						((BYConfigActivity) activity).setIsLogoutRunning(false);
						((BYConfigActivity) activity).alertErrorSync();
					}
				}
			}
		}
	}
}
