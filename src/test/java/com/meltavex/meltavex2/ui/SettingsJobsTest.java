package com.meltavex.meltavex2.ui;

import static com.meltavex.meltavex2.cloud.AppDriver.dialog;
import static com.meltavex.meltavex2.cloud.AppDriver.drawer;
import static com.meltavex.meltavex2.cloud.AppDriver.idle;
import static com.meltavex.meltavex2.cloud.AppDriver.texts;
import static com.meltavex.meltavex2.cloud.AppDriver.waitFor;
import static com.meltavex.meltavex2.cloud.AppDriver.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.cloud.BYSynchronizerService;
import com.meltavex.meltavex2.logical.learnmethod.BYLearnController;
import com.meltavex.meltavex2.persistence.SharedPreferencesUtil;
import com.meltavex.meltavex2.persistence.dao.BYSettingsDAO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Settings, reminders and coupon redemption (issue 8), each from the launcher: the settings
 * screen opened from the home screen's drawer, a value changed as a user changes it, and the
 * change seen where the app reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private final StartDriver app = new StartDriver();

    @Before
    public void setUp() throws Exception {
        app.start();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
        Constructor<BYLearnController> constructor = BYLearnController.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        BYLearnController.getInstance().setLearnControllerAfterRestore(constructor.newInstance());
    }

    private static BYSettingsDAO stored() {
        return MeltaVex2.dataManager().getSettingsDAO();
    }

    private BYConfigActivity settings(BYHomePieChartActivity home) {
        drawer(home, R.id.nav_settings);
        return app.follow(BYConfigActivity.class);
    }

    /** Taps the entry in the list (the screen's, or a sub-screen's dialog) that shows it. */
    private static void tap(ListView list, Preference preference) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + preference.getKey());
    }

    /** Taps the entry, opening the sub-screen (e.g. learnmethod_longterm) it is on first. */
    private static void tap(BYConfigActivity settings, String subScreen, String key) {
        ListView list = settings.getListView();
        if (subScreen != null) {
            PreferenceScreen screen = (PreferenceScreen) settings.findPreference(subScreen);
            tap(list, screen);
            list = screen.getDialog().findViewById(android.R.id.list);
        }
        tap(list, settings.findPreference(key));
    }

    /** Picks the entry of a list setting by its label. */
    private static void choose(BYConfigActivity settings, String subScreen, String key, String label) {
        tap(settings, subScreen, key);
        CharSequence[] entries = ((ListPreference) settings.findPreference(key)).getEntries();
        for (int i = 0; i < entries.length; i++) {
            if (label.contentEquals(entries[i])) {
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    /** Turns a number setting's wheel to the value and confirms. */
    private static void number(BYConfigActivity settings, String subScreen, String key, int value) {
        tap(settings, subScreen, key);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        find(dialog.getWindow().getDecorView(), NumberPicker.class).setValue(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String summary(BYConfigActivity settings, String key) {
        return String.valueOf(settings.findPreference(key).getSummary());
    }

    /** The settings screen opens on the database a new installation has (confirms the reported slip does not occur there). */
    @Test
    public void onAFreshStartTheSettingsShowTheStoredValues() {
        BYConfigActivity settings = settings(app.startAnonymously());

        assertEquals(settings.getString(R.string.learnmethod_random), summary(settings, "current_learnengine"));
        assertEquals(settings.getResources().getQuantityString(R.plurals.filecards, 30, 30),
                summary(settings, "filecards_per_day_longterm"));
        assertFalse(((CheckBoxPreference) settings.findPreference("filecards_per_day_infinite")).isChecked());
        assertEquals(settings.getResources().getQuantityString(R.plurals.days, 10, 10), summary(settings, "box_3_days"));
        assertEquals("50" + settings.getString(R.string.learnmethod_percent), summary(settings, "box_1_prob"));
        assertTrue(((CheckBoxPreference) settings.findPreference("notifications_enabled")).isChecked());
        assertEquals(settings.getString(R.string.anonymous_user), summary(settings, "username"));
        // an anonymous user has no coupon to redeem
        assertNull(settings.findPreference("product_coupon"));
    }

    @Test
    public void theChosenLearnMethodCardsPerDayTwistAndCribShapeTheNextLearnSession() throws Exception {
        BYHomePieChartActivity home = app.startAnonymously();
        assertEquals(BYSynchronizerService.MSG_SYNC_SUCCEEDED, app.runService());
        BYConfigActivity settings = settings(home);
        choose(settings, null, "current_learnengine", settings.getString(R.string.learnmethod_longtermmemory));
        number(settings, "learnmethod_longterm", "filecards_per_day_longterm", 1);
        choose(settings, null, "twist_question_answer", settings.getString(R.string.activated));
        choose(settings, null, "always_show_crib", settings.getString(R.string.activated));
        assertEquals(settings.getString(R.string.learnmethod_longtermmemory), summary(settings, "current_learnengine"));
        assertEquals(settings.getResources().getQuantityString(R.plurals.filecards, 1, 1),
                summary(settings, "filecards_per_day_longterm"));
        settings.onBackPressed();

        drawer(app.show(BYHomePieChartActivity.class, new Intent(app.app, BYHomePieChartActivity.class)), R.id.nav_learn);
        BYLearnSelectionActivity selection = app.follow(BYLearnSelectionActivity.class);
        assertEquals(1, ((ViewPager) selection.findViewById(R.id.view_pager)).getCurrentItem());
        Menu menu = shadowOf(selection).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menu_learning_twisted).isChecked());
        assertTrue(menu.findItem(R.id.menu_always_show_crib).isChecked());

        // the long-term page with the lesson and its sub-lesson chosen: the session holds one of their two cards
        View page = null;
        for (Fragment fragment : selection.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("learnmethod_id") == 1) {
                page = fragment.getView();
            }
        }
        View lesson = withText(page, "English basics");
        while (!lesson.hasOnClickListeners()) {
            lesson = (View) lesson.getParent();
        }
        lesson.performClick();
        idle();
        withText(selection.getWindow().getDecorView(), selection.getString(R.string.yes)).performClick();
        idle();
        assertTrue(texts(page).contains("(2 "));
        page.findViewById(R.id.btn_start_learning).performClick();
        app.follow(BYLearningActivity.class);
        assertTrue(BYLearnController.getInstance().isLongTermMemoryMode());
        assertEquals(1, BYLearnController.getInstance().getInitialNumberOfFilecards());
    }

    @Test
    public void theRandomMethodsBoxChancesAreBroughtBackToAHundredPercentAndTheOtherChoicesStored() {
        BYConfigActivity settings = settings(app.startAnonymously());
        number(settings, "learnmethod_random", "box_1_prob", 90);
        assertEquals("90" + settings.getString(R.string.learnmethod_percent), summary(settings, "box_1_prob"));
        number(settings, "learnmethod_random", "activation_buffer_size", 5);
        choose(settings, "learnmethod_exam", "random_order_sequence", settings.getString(R.string.learnmethod_order_random));
        choose(settings, null, "video_quality", settings.getString(R.string.videoquality_high));
        tap(settings, null, "autosync_wlan");
        // leaving the screen commits the chances, scaled so that they add up to 100 again
        settings.onBackPressed();
        app.show(BYHomePieChartActivity.class, new Intent(app.app, BYHomePieChartActivity.class));

        int sum = 0;
        for (int box = 1; box <= 6; box++) {
            sum += stored().loadIntegerValue("box_" + box + "_prob");
        }
        assertEquals(100, sum);
        assertTrue(stored().loadIntegerValue("box_1_prob") > 50);
        assertEquals(Integer.valueOf(5), stored().loadIntegerValue("activation_buffer_size"));
        assertEquals(Integer.valueOf(1), stored().loadIntegerValue("random_order_sequence"));
        assertEquals(Integer.valueOf(2), stored().loadIntegerValue("video_quality"));
        assertTrue(new SharedPreferencesUtil(app.app).isAutosyncWlanOnly());
    }

    @Test
    public void longTermBoxDaysOutOfOrderAreResetWithANoteAndUnlimitedCardsPerDayIsStoredAsMinusOne() {
        BYConfigActivity settings = settings(app.startAnonymously());
        number(settings, "learnmethod_longterm", "box_6_days", 100);
        assertNull(settings.getFragmentManager().findFragmentByTag("error_longertm_days_not_ascending"));
        assertEquals(Integer.valueOf(100), stored().loadIntegerValue("box_6_days"));

        number(settings, "learnmethod_longterm", "box_2_days", 20);
        DialogFragment note = (DialogFragment) settings.getFragmentManager()
                .findFragmentByTag("error_longertm_days_not_ascending");
        assertNotNull(note);
        assertTrue(texts(note.getDialog().getWindow().getDecorView())
                .contains(settings.getString(R.string.error_longertm_days_not_ascending)));
        int[] defaults = {1, 3, 10, 30, 50, 80};
        for (int box = 1; box <= 6; box++) {
            assertEquals(Integer.valueOf(defaults[box - 1]), stored().loadIntegerValue("box_" + box + "_days"));
        }
        assertEquals(settings.getResources().getQuantityString(R.plurals.days, 3, 3), summary(settings, "box_2_days"));

        tap(settings, "learnmethod_longterm", "filecards_per_day_infinite");
        assertEquals(Integer.valueOf(-1), stored().loadIntegerValue("filecards_per_day_longterm"));
        assertFalse(settings.findPreference("filecards_per_day_longterm").isEnabled());
        tap(settings, "learnmethod_longterm", "filecards_per_day_infinite");
        assertEquals(Integer.valueOf(30), stored().loadIntegerValue("filecards_per_day_longterm"));
        assertTrue(settings.findPreference("filecards_per_day_longterm").isEnabled());
    }

    @Test
    public void theReminderFiresAtTheChosenTimeAndItsNotificationOpensTheHomeScreenWithTheReminder() {
        BYConfigActivity settings = settings(app.startAnonymously());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.app.getSystemService(Context.ALARM_SERVICE));
        tap(settings, null, "notifications_time");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker time = find(dialog.getWindow().getDecorView(), TimePicker.class);
        time.setHour(7);
        time.setMinute(30);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("07:30", summary(settings, "notifications_time"));

        // switched off there is no reminder; switched on again it is back at the chosen time
        tap(settings, null, "notifications_enabled");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        tap(settings, null, "notifications_enabled");
        assertEquals(1, alarms.getScheduledAlarms().size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().getIntervalMs());

        NotificationManager notifications = (NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // the time comes: the alarm goes off
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("channel_1", reminder.getChannelId());
        assertNotNull(notifications.getNotificationChannel("channel_1"));
        assertEquals(settings.getString(R.string.notification_content_title),
                reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        Intent opened = shadowOf(reminder.contentIntent).getSavedIntent();
        BYHomePieChartActivity home = app.show(BYHomePieChartActivity.class, opened);
        assertTrue(texts(dialog(home, "NotificationDialog").getDialog().getWindow().getDecorView())
                .contains(settings.getString(R.string.notification_content_text)));
    }

    @Test
    public void aChangedSettingOutlastsTheSyncAndComesBackAfterLogoutAndLogin() {
        BYHomePieChartActivity home = app.loginFromLauncher();
        assertEquals(BYSynchronizerService.MSG_SYNC_SUCCEEDED, app.runService());
        BYConfigActivity settings = settings(home);
        number(settings, "learnmethod_random", "activation_buffer_size", 12);
        settings.onBackPressed();
        drawer(home, R.id.nav_synchronize);
        assertEquals(BYSynchronizerService.MSG_SYNC_SUCCEEDED, app.runService());
        assertEquals(12, (int) stored().loadIntegerValue("activation_buffer_size"));

        settings = settings(home);
        tap(settings, null, BYConfigActivity.LOGOUT);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(BYSynchronizerService.MSG_SYNC_SUCCEEDED, app.runService());
        app.follow(BYChooseLoginActivity.class);
        assertEquals(30, (int) stored().loadIntegerValue("activation_buffer_size"));
        app.loginFromLauncher();
        assertEquals(BYSynchronizerService.MSG_SYNC_SUCCEEDED, app.runService());
        assertEquals(12, (int) stored().loadIntegerValue("activation_buffer_size"));
    }

    @Test
    public void anExceptionOfAThreadAfterTheSettingsOpenedStillReachesTheHandlerBefore() throws Exception {
        List<Throwable> reported = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> reported.add(e));
        try {
            settings(app.startAnonymously());
            IllegalStateException failure = new IllegalStateException("failed in the background");
            Thread thread = new Thread(() -> {
                throw failure;
            });
            thread.start();
            thread.join();
            assertTrue(reported.contains(failure));
        } finally {
            // later tests get the process's own handler back
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void aCouponIsRefusedWithTheAppsOwnMessage() {
        app.newRegisteredAccount();
        BYConfigActivity settings = settings(app.home());
        tap(settings, null, "product_coupon");
        BYCouponRedemptionActivity coupon = app.follow(BYCouponRedemptionActivity.class);
        ((EditText) coupon.findViewById(R.id.edit_text_licence_key)).setText("NOT-A-CODE");
        coupon.findViewById(R.id.button_submit_licence_key).performClick();

        waitFor(() -> dialog(coupon, "error_server_user_message") != null
                && dialog(coupon, "error_server_user_message").getDialog() != null);
        assertTrue(texts(dialog(coupon, "error_server_user_message").getDialog().getWindow().getDecorView())
                .contains(coupon.getString(R.string.product_coupon_default_error)));
        assertEquals(View.GONE, coupon.findViewById(R.id.progress_bar_coupon).getVisibility());
        assertEquals(View.GONE, coupon.findViewById(R.id.check_box_legal).getVisibility());
    }

    @Test
    public void restartingTheTutorialShowsTheTourOnTheHomeScreenAgain() {
        BYHomePieChartActivity home = app.startAnonymously();
        assertEquals(BYSynchronizerService.MSG_SYNC_SUCCEEDED, app.runService());
        BYConfigActivity settings = settings(home);
        tap(settings, null, "start_Tutorial");

        BYHomePieChartActivity again = app.follow(BYHomePieChartActivity.class);
        for (int step : new int[] {R.string.intro_statistics_ring, R.string.intro_numberpicker, R.string.intro_navigationmenu}) {
            // back on the tour's overlay moves on to the next step, the menu button's too
            waitFor(() -> texts(again.getWindow().getDecorView()).contains(again.getString(step)));
            ShadowDialog.getLatestDialog().cancel();
            idle();
        }
    }
}
