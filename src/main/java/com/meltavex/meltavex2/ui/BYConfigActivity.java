/*
 * Runs the app's settings screen. It inflates the preference tree, removes the groups that build
 * flags or an anonymous user do not allow, and keeps every summary matching the stored value. All
 * reads and writes go through one BYSharedPreferences instance, which getSharedPreferences returns
 * for any name. The activity listens on that instance, so each change is routed to updateSummary
 * with the changed key. updateSummary also resets the long-term box days when they fall from one
 * box to the next. The tutorial, logout and coupon entries act as buttons that open activities or
 * confirmation dialogs, and onPause commits pending probability changes.
 */
package com.meltavex.meltavex2.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.cloud.BYSynchronizerService;
import com.meltavex.meltavex2.logout.LogoutHelper;
import com.meltavex.meltavex2.model.BYUser;
import com.meltavex.meltavex2.ui.dialog.BYAlertDialog;
import com.meltavex.meltavex2.ui.dialog.BYAlertNonFragmentDialog;
import com.meltavex.meltavex2.ui.notifications.BYNotificationCenter;
import com.meltavex.meltavex2.ui.preferences.BYNumberPickerPreference;
import com.meltavex.meltavex2.ui.preferences.BYNumberPickerPreferenceActivation;
import com.meltavex.meltavex2.ui.preferences.BYNumberPickerPreferencePowerlevel;
import com.meltavex.meltavex2.ui.preferences.BYSharedPreferences;
import com.meltavex.meltavex2.ui.preferences.BYTimePickerPreference;
import com.meltavex.meltavex2.ui.util.BYSettingsActivity;
import com.google.android.material.snackbar.Snackbar;

import java.util.LinkedHashMap;

/**
 * Settings screen built from {@link R.xml#config} with the layout
 * {@link R.layout#contentview_config}; keeps the preference summaries
 * in sync with the stored values.
 */
public class BYConfigActivity extends BYSettingsActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    // Preference keys
    public static final String USER_EMAIL_ADDRESS = "username";
    public static final String USER_PASSWORD = "password";
    /**
     * Keys of the six random-method box probability pickers. updateSummary only uses the key set,
     * to tell whether a changed key belongs to this group; the mapped numbers are not read here.
     */
    public static final LinkedHashMap<String, Integer> lmRandomBoxes = new LinkedHashMap<>();

    static {
        lmRandomBoxes.put("box_1_prob", 1);
        lmRandomBoxes.put("box_2_prob", 2);
        lmRandomBoxes.put("box_3_prob", 3);
        lmRandomBoxes.put("box_4_prob", 4);
        lmRandomBoxes.put("box_5_prob", 5);
        lmRandomBoxes.put("box_6_prob", 6);
    }

    /**
     * Keys of the six long-term box day pickers, in box order. LinkedHashMap keeps insertion
     * order, and the ascending-days check in updateSummary relies on keySet yielding box_1_days
     * through box_6_days in that order.
     */
    public static final LinkedHashMap<String, Integer> lmLongtermMemoryBoxes = new LinkedHashMap<>();

    static {
        lmLongtermMemoryBoxes.put("box_1_days", 1);
        lmLongtermMemoryBoxes.put("box_2_days", 2);
        lmLongtermMemoryBoxes.put("box_3_days", 3);
        lmLongtermMemoryBoxes.put("box_4_days", 4);
        lmLongtermMemoryBoxes.put("box_5_days", 5);
        lmLongtermMemoryBoxes.put("box_6_days", 6);
    }

    public static final String CATEGORY_USER = "category_user";
    public static final String PRODUCT_COUPON = "product_coupon";
    public static final String LM_LONGTERM_MEMORY_FC_DAY_INF = "filecards_per_day_infinite";
    public static final String GET_NOTIFICATIONS = "notifications_enabled";
    public static final String GET_NOTIFICATIONS_TIME = "notifications_time";
    public static final String START_TUTORIAL = "start_Tutorial";
    public static final String AUTOSYNC_WLAN = "autosync_wlan";
    public static final String LOGOUT = "logout";
    /**
     * Copied from MeltaVex2. When true, the action bar gets the back arrow drawable and the home
     * button acts like Back instead of starting a home activity.
     */
    private static final boolean OVERRIDE_HOME_AS_UP = MeltaVex2.OVERRIDE_HOME_AS_UP;
    /**
     * Stays false when no user is stored. When true, the email and password summaries show
     * placeholders, the coupon entry is removed and logout offers registration or a forced wipe.
     */
    private boolean isAnonymousUser = false;
    /**
     * Becomes true once a registered user confirms logout. The accessors at the end of the class
     * let other code read and reset it.
     */
    private boolean isLogoutRunning = false;
    /**
     * Both hold this activity, so the anonymous listeners and the exception handler can reach it
     * without a qualified this.
     */
    private Activity activity;
    private Context context;
    /** The default exception handler that was in place before this screen's own. */
    private Thread.UncaughtExceptionHandler previousHandler;
    // Widgets
    private EditTextPreference userEmail;
    private EditTextPreference userPassword;
    private Preference productCoupon;
    private ListPreference lmActiveLearnmethod;
    private BYNumberPickerPreferencePowerlevel lmRandomBox1;
    private BYNumberPickerPreferencePowerlevel lmRandomBox2;
    private BYNumberPickerPreferencePowerlevel lmRandomBox3;
    private BYNumberPickerPreferencePowerlevel lmRandomBox4;
    private BYNumberPickerPreferencePowerlevel lmRandomBox5;
    private BYNumberPickerPreferencePowerlevel lmRandomBox6;
    private ListPreference lmExamOrderPref;
    private ListPreference learningTwisted;
    private ListPreference showAlwaysCribPref;
    private ListPreference videoQuality;
    private BYNumberPickerPreferenceActivation lmRandomFCSession;
    private BYNumberPickerPreference lmLongtermMemoryBox1;
    private BYNumberPickerPreference lmLongtermMemoryBox2;
    private BYNumberPickerPreference lmLongtermMemoryBox3;
    private BYNumberPickerPreference lmLongtermMemoryBox4;
    private BYNumberPickerPreference lmLongtermMemoryBox5;
    private BYNumberPickerPreference lmLongtermMemoryBox6;
    private CheckBoxPreference lmLongtermMemoryFCDayInf;
    private CheckBoxPreference autosyncWlan;
    private BYNumberPickerPreference lmLongtermMemoryFCDay;
    private CheckBoxPreference getNotifications;
    private BYTimePickerPreference getNotificationTime;
    private CheckBoxPreference startTutorial;
    private CheckBoxPreference logout;
    /**
     * The single store that every preference on this screen reads and writes. It is created in
     * onCreate before the preference tree is inflated.
     */
    private BYSharedPreferences bySharedPref;

    /**
     * The order matters: content view, then the store, the preference tree, the lookups and the
     * removals, and only then the listener registration and the first forced refresh, which needs
     * every field looked up.
     */
    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Requests a 32-bit RGBA window surface before the content view is set.
        getWindow().setFormat(PixelFormat.RGBA_8888);

        setContentView(R.layout.contentview_config);

        activity = this;
        context = this;

        if (OVERRIDE_HOME_AS_UP) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        }

        // Must be assigned before addPreferencesFromResource. The inflated preferences load their
        // stored values through getSharedPreferences, which returns this field.
        bySharedPref = new BYSharedPreferences(this);
        addPreferencesFromResource(R.xml.config);

        // A missing user leaves isAnonymousUser false, so the screen behaves as for a registered
        // user.
        BYUser user = MeltaVex2.dataManager().getUserDAO().loadUser();
        if (user != null) {
            isAnonymousUser = user.isAnonymous();
        }

        // User email
        userEmail = (EditTextPreference) findPreference(USER_EMAIL_ADDRESS);
        // User password
        userPassword = (EditTextPreference) findPreference(USER_PASSWORD);
        // User product coupon
        productCoupon = findPreference(PRODUCT_COUPON);
        // Learnmethod: Current active learn-engine
        lmActiveLearnmethod = (ListPreference) findPreference("current_learnengine");
        // The coupon entry is a plain button. A click opens BYCouponRedemptionActivity, and
        // returning true marks the click as handled. The listener is attached even when the entry
        // is removed further down.
        productCoupon.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intentCoupon = new Intent(BYConfigActivity.this, BYCouponRedemptionActivity.class);
                BYConfigActivity.this.startActivity(intentCoupon);
                return true;
            }
        });
        // Learnmethod: Random method, probability for each box
        lmRandomBox1 = (BYNumberPickerPreferencePowerlevel) findPreference("box_1_prob");
        lmRandomBox2 = (BYNumberPickerPreferencePowerlevel) findPreference("box_2_prob");
        lmRandomBox3 = (BYNumberPickerPreferencePowerlevel) findPreference("box_3_prob");
        lmRandomBox4 = (BYNumberPickerPreferencePowerlevel) findPreference("box_4_prob");
        lmRandomBox5 = (BYNumberPickerPreferencePowerlevel) findPreference("box_5_prob");
        lmRandomBox6 = (BYNumberPickerPreferencePowerlevel) findPreference("box_6_prob");
        lmRandomFCSession = (BYNumberPickerPreferenceActivation) findPreference("activation_buffer_size");
        // Learnmethod: Long-term memory, days per box
        lmLongtermMemoryBox1 = (BYNumberPickerPreference) findPreference("box_1_days");
        lmLongtermMemoryBox2 = (BYNumberPickerPreference) findPreference("box_2_days");
        lmLongtermMemoryBox3 = (BYNumberPickerPreference) findPreference("box_3_days");
        lmLongtermMemoryBox4 = (BYNumberPickerPreference) findPreference("box_4_days");
        lmLongtermMemoryBox5 = (BYNumberPickerPreference) findPreference("box_5_days");
        lmLongtermMemoryBox6 = (BYNumberPickerPreference) findPreference("box_6_days");
        lmLongtermMemoryFCDayInf = (CheckBoxPreference) findPreference(LM_LONGTERM_MEMORY_FC_DAY_INF);
        autosyncWlan = (CheckBoxPreference) findPreference(AUTOSYNC_WLAN);
        lmLongtermMemoryFCDay = (BYNumberPickerPreference) findPreference("filecards_per_day_longterm");
        // Notifications and reminder time
        getNotifications = (CheckBoxPreference) findPreference(GET_NOTIFICATIONS);
        getNotificationTime = (BYTimePickerPreference) findPreference(GET_NOTIFICATIONS_TIME);
        startTutorial = (CheckBoxPreference) findPreference(START_TUTORIAL);
        // Exam:  e.g random questions order
        lmExamOrderPref = (ListPreference) findPreference("random_order_sequence");
        learningTwisted = (ListPreference) findPreference("twist_question_answer");
        showAlwaysCribPref = (ListPreference) findPreference("always_show_crib");
        videoQuality = (ListPreference) findPreference("video_quality");
        logout = (CheckBoxPreference) findPreference(LOGOUT);
        // Each block below removes a category or entry from the tree when its build flag is off.
        // The casts assume the keys in R.xml.config name those preference types.
        PreferenceScreen preferenceScreen = getPreferenceScreen();

        if (!BuildConfig.CONFIGSHOWVIDEO) {
            PreferenceCategory learnOptionsCategory = (PreferenceCategory) findPreference("video_options");
            preferenceScreen.removePreference(learnOptionsCategory);
        }

        // Only the learnmethod_longterm sub-screen is detached from its category. The long-term
        // picker fields found above still refer to their objects, so updateSummary keeps setting
        // their summaries.
        if (!BuildConfig.SHOWLONGTERM) {
            PreferenceCategory learnOptionsCategory = (PreferenceCategory) findPreference("learnmethod_settings");
            PreferenceScreen longtermPreference = (PreferenceScreen) learnOptionsCategory.findPreference("learnmethod_longterm");
            learnOptionsCategory.removePreference(longtermPreference);
        }

        if (!BuildConfig.ENABLE_TWIST_CARDS) {
            PreferenceCategory learnOptionsCategory = (PreferenceCategory) findPreference("learning_options");
            learnOptionsCategory.removePreference(learningTwisted);
        }

        // The tutorial category is kept when either tour flag is on.
        if (!(BuildConfig.SHOW_INTRO_TOUR || BuildConfig.SHOW_IHK_TOUR)) {
            PreferenceCategory tutorialEnabled = (PreferenceCategory) findPreference("tutorial_enabled");
            preferenceScreen.removePreference(tutorialEnabled);
        }

        if (!BuildConfig.ENABLE_LONG_TERM_NOTIFICATIONS) {
            PreferenceCategory autosyncLogoutCategory = (PreferenceCategory) findPreference("notifications");
            preferenceScreen.removePreference(autosyncLogoutCategory);
        }

        // The coupon entry is hidden when licence keys are disabled or when the user is anonymous,
        // even if the build allows keys.
        if (!BuildConfig.ENABLE_LICENCE_KEY || isAnonymousUser) {
            PreferenceGroup preferenceGroup = (PreferenceGroup) findPreference(CATEGORY_USER);
            preferenceGroup.removePreference(productCoupon);
        }

        //Register this as a SharedPreferenceChangeListener ...
        bySharedPref.registerOnSharedPreferenceChangeListener(this);
        //... and update summary when the activity starts up
        updateSummary(true, bySharedPref, "");

        // Replaces the process-wide default handler until onDestroy puts the previous one back.
        // Any exception that escapes a thread meanwhile calls LogoutHelper.restartApp with this
        // activity as context, then goes on to the previous handler, which reports it.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread t, Throwable e) {
                LogoutHelper.restartApp(context);
                if (previousHandler != null) {
                    previousHandler.uncaughtException(t, e);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled here. Every item, home included, still reaches
        // super.onOptionsItemSelected unless the back branch has already returned true.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (OVERRIDE_HOME_AS_UP) {
                onBackPressed();
                return true;
            } else {
                // Without the override, the up button starts a new home activity instead of
                // finishing this screen. It picks the pie chart variant when PIE_CHART_HOME_SCREEN
                // is set.
                Intent intent = null;
                if (BuildConfig.PIE_CHART_HOME_SCREEN) {
                    intent = new Intent(this, BYHomePieChartActivity.class);
                } else {
                    intent = new Intent(this, BYHomeActivity.class);
                }
                startActivity(intent);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Refreshes the widgets for one changed key, or all of them when force is true. onCreate calls
     * it with force true and an empty key; onSharedPreferenceChanged calls it with force false and
     * the changed key. Every block tests force first, so on a forced pass the key is never
     * compared. The long-term days check in the middle runs on every call, whatever the key. It
     * can set force to true, so that all the blocks after it redraw.
     */
    private void updateSummary(boolean force, SharedPreferences sharedPreferences, String key) {

        Resources resources = getResources();

        if (force || key.equals(AUTOSYNC_WLAN)) {
            autosyncWlan.setChecked(sharedPreferences.getBoolean(AUTOSYNC_WLAN, false));
        }

        // startTutorial works only as a button. Its check mark is cleared on every pass, so a
        // click that ticks and stores it is undone when that write comes back through
        // onSharedPreferenceChanged. A click starts a tour.
        if (force || key.equals(START_TUTORIAL)) {
            startTutorial.setChecked(false);
            startTutorial.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // These flags are written to the application context's store named after the
                    // package. That call does not go through this activity's getSharedPreferences
                    // override, so the flags are not stored in bySharedPref.
                    SharedPreferences settings = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);
                    // With the IHK tour enabled, the tour is restarted by clearing its done flag
                    // and opening BYListActivity. Otherwise the intro tour is marked as running
                    // and the pie chart home screen is opened for a result with request code 1.
                    if (BuildConfig.SHOW_IHK_TOUR) {
                        settings.edit().putBoolean("ihkTourDone", false).apply();
                        Intent intent = new Intent(activity , BYListActivity.class);
                        startActivity(intent);
                        return true;
                    }
                    settings.edit().putBoolean("introTourRunning", true).apply();
                    Intent intent = new Intent(activity , BYHomePieChartActivity.class);
                    startActivityForResult(intent, 1);
                    return true;
                }
            });
        }

        // Update current values
        if (force || key.equals(USER_EMAIL_ADDRESS)) {
            // Anonymous users see a fixed label instead of the stored email.
            if (isAnonymousUser) {
                userEmail.setSummary(R.string.anonymous_user);
            } else {
                userEmail.setSummary(sharedPreferences.getString(USER_EMAIL_ADDRESS, ""));
            }

        }
        if (force || key.equals(USER_PASSWORD)) {
            if (isAnonymousUser) {
                userPassword.setSummary("*****");
            } else {
                // replaceAll takes a regex, so "." masks each character: a stored "abc12" shows as
                // "*****". An empty or missing password gives an empty summary. Anonymous users
                // always see five stars, whatever is stored.
                userPassword.setSummary(sharedPreferences.getString(USER_PASSWORD, "").replaceAll(".", "*"));
            }
        }
        if (force || key.equals("current_learnengine")) {
            // The list summaries show the stored string itself. The defaults apply only when the
            // key has never been written.
            lmActiveLearnmethod.setSummary(sharedPreferences.getString("current_learnengine", getString(R.string.learnmethod_random)));
        }
        if (force || key.equals("random_order_sequence")) {
            lmExamOrderPref.setSummary(sharedPreferences.getString("random_order_sequence", ""));
        }
        if (force || key.equals("twist_question_answer")) {
            learningTwisted.setSummary(sharedPreferences.getString("twist_question_answer", getString(R.string.deactivated)));
        }
        if (force || key.equals("always_show_crib")) {
            showAlwaysCribPref.setSummary(sharedPreferences.getString("always_show_crib", getString(R.string.deactivated)));
        }
        if (force || key.equals("video_quality")) {
            videoQuality.setSummary(sharedPreferences.getString("video_quality", getString(R.string.videoquality_low)));
        }
        // The outer test skips all six box checks when an unrelated key changed. Each summary is
        // the stored int followed by R.string.learnmethod_percent. A stored 25 shows as 25 with
        // that suffix, and a missing key shows as 0.
        if (force || lmRandomBoxes.containsKey(key)) {
            if (force || key.equals("box_1_prob")) {
                String summary = sharedPreferences.getInt("box_1_prob", 0) + getString(R.string.learnmethod_percent);
                lmRandomBox1.setSummary(summary);
            }
            if (force || key.equals("box_2_prob")) {
                String summary = sharedPreferences.getInt("box_2_prob", 0) + getString(R.string.learnmethod_percent);
                lmRandomBox2.setSummary(summary);
            }
            if (force || key.equals("box_3_prob")) {
                String summary = sharedPreferences.getInt("box_3_prob", 0) + getString(R.string.learnmethod_percent);
                lmRandomBox3.setSummary(summary);
            }
            if (force || key.equals("box_4_prob")) {
                String summary = sharedPreferences.getInt("box_4_prob", 0) + getString(R.string.learnmethod_percent);
                lmRandomBox4.setSummary(summary);
            }
            if (force || key.equals("box_5_prob")) {
                String summary = sharedPreferences.getInt("box_5_prob", 0) + getString(R.string.learnmethod_percent);
                lmRandomBox5.setSummary(summary);
            }
            if (force || key.equals("box_6_prob")) {
                String summary = sharedPreferences.getInt("box_6_prob", 0) + getString(R.string.learnmethod_percent);
                lmRandomBox6.setSummary(summary);
            }
        }

        // Preference change listener unregistered so we
        // can save changes
        bySharedPref.unregisterOnSharedPreferenceChangeListener(this);
        // check that longterm days are in ascending order
        int prevValue = Integer.MIN_VALUE;
        // Walks the day keys from box_1_days to box_6_days, remembering the last value; equal
        // neighbours pass and only a drop fails. Example: 1, 3, 7, 7, 5, 30 fails at box_5_days
        // because 5 is below 7. Missing keys read as 0, so a zero after a positive value also
        // fails. Starting from Integer.MIN_VALUE lets any first value pass. The listener was
        // removed just before, so the reset writes do not call back into this method.
        for (String box : lmLongtermMemoryBoxes.keySet()) {
            int currentValue = sharedPreferences.getInt(box, 0);
            if (currentValue >= prevValue) {
                prevValue = currentValue;
            } else {
                // Failure, reset
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // On the first drop, all six boxes are overwritten with the integer defaults from
                // resources, not just the failing one. The six writes are applied in one edit.
                editor.putInt("box_1_days", this.getResources().getInteger(R.integer.default_learnmethod_longterm_memory_box1));
                editor.putInt("box_2_days", this.getResources().getInteger(R.integer.default_learnmethod_longterm_memory_box2));
                editor.putInt("box_3_days", this.getResources().getInteger(R.integer.default_learnmethod_longterm_memory_box3));
                editor.putInt("box_4_days", this.getResources().getInteger(R.integer.default_learnmethod_longterm_memory_box4));
                editor.putInt("box_5_days", this.getResources().getInteger(R.integer.default_learnmethod_longterm_memory_box5));
                editor.putInt("box_6_days", this.getResources().getInteger(R.integer.default_learnmethod_longterm_memory_box6));
                editor.apply();

                // The note is shown through the framework fragment manager. force becomes true so
                // the day summaries below show the restored defaults, and the loop stops at the
                // first failure.
                BYAlertNonFragmentDialog alertDialog = new BYAlertNonFragmentDialog();
                alertDialog.setTitle(getString(R.string.note), BYAlertDialog.MOOD_NEUTRAL);
                alertDialog.setMessage(getString(R.string.error_longertm_days_not_ascending));
                alertDialog.setPositiveButton(getString(android.R.string.ok));
                alertDialog.show(getFragmentManager(), "error_longertm_days_not_ascending");
                // refresh all summaries after the reset
                force = true;
                break;
            }
        }
        // Register preference change listener again
        bySharedPref.registerOnSharedPreferenceChangeListener(this);
        // Also entered for activation_buffer_size and filecards_per_day_longterm, which are not in
        // the days map, so their summaries are refreshed here too.
        if (force || lmLongtermMemoryBoxes.containsKey(key) || key.equals("activation_buffer_size") || key.equals("filecards_per_day_longterm")) {
            if (force || key.equals("box_1_days")) {
                int value = sharedPreferences.getInt("box_1_days", 0);
                // getQuantityString picks the plural form that matches value and also formats
                // value into it. This lets 1 day and 5 days use different wording.
                lmLongtermMemoryBox1.setSummary(resources.getQuantityString(R.plurals.days, value, value));
            }
            if (force || key.equals("box_2_days")) {
                int value = sharedPreferences.getInt("box_2_days", 0);
                lmLongtermMemoryBox2.setSummary(resources.getQuantityString(R.plurals.days, value, value));
            }
            if (force || key.equals("box_3_days")) {
                int value = sharedPreferences.getInt("box_3_days", 0);
                lmLongtermMemoryBox3.setSummary(resources.getQuantityString(R.plurals.days, value, value));
            }
            if (force || key.equals("box_4_days")) {
                int value = sharedPreferences.getInt("box_4_days", 0);
                lmLongtermMemoryBox4.setSummary(resources.getQuantityString(R.plurals.days, value, value));
            }
            if (force || key.equals("box_5_days")) {
                int value = sharedPreferences.getInt("box_5_days", 0);
                lmLongtermMemoryBox5.setSummary(resources.getQuantityString(R.plurals.days, value, value));
            }
            if (force || key.equals("box_6_days")) {
                int value = sharedPreferences.getInt("box_6_days", 0);
                lmLongtermMemoryBox6.setSummary(resources.getQuantityString(R.plurals.days, value, value));
            }
            if (force || key.equals("activation_buffer_size")) {
                int value = sharedPreferences.getInt("activation_buffer_size", 0);
                lmRandomFCSession.setSummary(resources.getQuantityString(R.plurals.filecards, value, value));
            }
            if (force || key.equals("filecards_per_day_longterm") || key.equals(LM_LONGTERM_MEMORY_FC_DAY_INF)) {
                int value = sharedPreferences.getInt("filecards_per_day_longterm", 0);
                // A stored -1 marks the unlimited setting. The unlimited checkbox is ticked, the
                // count picker is disabled and its summary is fixed at 30 filecards. Any other
                // value, including the 0 read for a missing key, unticks the box, enables the
                // picker and shows that count.
                if (value == -1) {
                    lmLongtermMemoryFCDayInf.setChecked(true);
                    lmLongtermMemoryFCDay.setEnabled(false);
                    lmLongtermMemoryFCDay.setSummary(resources.getQuantityString(R.plurals.filecards, 30, 30));
                } else {
                    lmLongtermMemoryFCDayInf.setChecked(false);
                    lmLongtermMemoryFCDay.setEnabled(true);
                    lmLongtermMemoryFCDay.setSummary(resources.getQuantityString(R.plurals.filecards, value, value));
                }
            }
        }

        // Notifications default to on when never stored. When they are on, the system channel is
        // checked at once and the user is told if it is blocked.
        if (force || key.equals(GET_NOTIFICATIONS)) {
            boolean enabled = sharedPreferences.getBoolean(GET_NOTIFICATIONS, true);
            getNotifications.setChecked(enabled);
            if (enabled) {
                checkApplicationConfigNotificationsEnabled();
            }
            // Turning the checkbox on repeats the channel check, and returning true always lets
            // the new value be stored. Each forced or matching pass installs a new listener,
            // replacing the previous one.
            getNotifications.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if ((Boolean) newValue) {
                        checkApplicationConfigNotificationsEnabled();
                    }
                    return true;
                }
            });
        }

        // The stored time must be "hours:minutes" with integer parts. Both parts are zero-padded
        // to two digits, so "9:5" shows as "09:05" and "14:30" is unchanged. A value without a
        // colon, or with non-numeric parts, throws while parsing.
        if (force || key.equals(GET_NOTIFICATIONS_TIME)) {
            String defValue = getString(R.string.default_notification_time);
            String savedTime = sharedPreferences.getString(GET_NOTIFICATIONS_TIME, defValue);
            int hour = Integer.valueOf(savedTime.split(":")[0]);
            int min = Integer.valueOf(savedTime.split(":")[1]);
            savedTime = (hour < 10 ? "0" : "") + hour + ":";
            savedTime += (min < 10 ? "0" : "") + min;
            getNotificationTime.setSummary(savedTime);
        }

        // Like the tutorial entry, the logout checkbox is only a button. It is unticked on every
        // pass, and a click opens the registered or the anonymous logout dialog.
        if (force || key.equals(LOGOUT)) {
            logout.setChecked(false);
            logout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (!isAnonymousUser) {
                        alertToLogout();
                    } else {
                        alertToLogoutForAnonymusUser();
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Asks BYNotificationCenter whether the channel "channel_1" is enabled. If it is not, shows a
     * long Snackbar on the configView layout whose action opens the system notification settings
     * for this app.
     */
    private void checkApplicationConfigNotificationsEnabled() {

        boolean enabled = BYNotificationCenter.isNotificationChannelEnabled(this, "channel_1");

        if (!enabled) {
            Snackbar.make(findViewById(R.id.configView), getString(R.string.snackbar_enable_notifications), Snackbar.LENGTH_LONG).setAction(getString(R.string.snackbar_enable_notifications_button), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openNotificationSettingsForApp();
                }
            }).show();
        }
    }

    private void openNotificationSettingsForApp() {
        // Links to this app's notification settings.
        Intent intent = new Intent();
        // From API 26 the public per-app notification settings action is used with the package
        // extra. API 21 to 25 use the same action string with the older package and uid extras.
        // Below 21 it falls back to the app details page, addressed by a package: URI.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        }
        else if (android.os.Build.VERSION.SDK_INT >= 21) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + getPackageName()));
        }

        startActivity(intent);
    }

    /**
     * Updates the summary of Config widgets
     *
     * @param key `String`
     */

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Every change reported by bySharedPref, including the tutorial and logout checkbox
        // writes, refreshes only the blocks for that key.
        updateSummary(false, sharedPreferences, key);
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        // Every name and mode returns bySharedPref, so anything that asks this activity for
        // preferences, the preference framework included, uses that one store. Callers that use
        // the application context do not pass through here.
        return this.bySharedPref;
    }

    @Override
    protected void onPause() {
        // Each pause marks the list screen state as changed and commits whatever the probability
        // adjuster of bySharedPref has collected, even when nothing was edited. Both happen before
        // the superclass pause.
        MeltaVex2.listActivityState().setFilecardChanged(true);
        this.bySharedPref.getProbabilityAdjuster().commitChanges();
        ActivityStateHandler.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityStateHandler.onResume(this);
    }

    /*
     * Inflates the logo menu into the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the logo menu, then returns whatever the superclass returns.
        getMenuInflater().inflate(R.menu.menu_logo, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Confirming sets isLogoutRunning and sends command 1 to BYSynchronizerService. This dialog
     * itself neither deletes data nor leaves the screen. Both OK and abort leave the logout
     * checkbox unticked.
     */
    public void alertToLogout() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        alertDialog.setTitle(getResources().getString(R.string.logout));
        alertDialog.setMessage(getResources().getString(R.string.confirm_logout));

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                isLogoutRunning = true;
                BYSynchronizerService.sendCommand(getApplicationContext(), BYSynchronizerService.CMD_SYNC);
                logout.setChecked(false);
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.abortButton), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                logout.setChecked(false);
            }
        });

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Button colours are set in an OnShowListener because AlertDialog creates its
                // buttons only when the dialog is shown; before that, getButton has nothing to
                // colour.
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.primary_dark));
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.primary_dark));
            }
        });
        alertDialog.show();
    }

    /**
     * Reports a failed sync with a single OK button, which dismisses the dialog and unticks the
     * logout entry.
     */
    public void alertErrorSync() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        alertDialog.setTitle(getResources().getString(R.string.error));
        alertDialog.setMessage(getResources().getString(R.string.sync_failed_long));

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                logout.setChecked(false);
            }
        });

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(android.R.color.black));
            }
        });
        alertDialog.show();
    }

    /**
     * Anonymous users get three choices. Register finishes this screen and opens
     * BYRegisterActivity, flagged to convert the anonymous account. Force logout opens a second
     * confirmation. Abort only unticks the entry. Every path except force logout unticks the entry
     * straight away.
     */
    public void alertToLogoutForAnonymusUser() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        alertDialog.setTitle(getResources().getString(R.string.logout));
        alertDialog.setMessage(getResources().getString(R.string.confirm_logout_anonym));

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.register), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // finish() only schedules the activity to close, so the following startActivity
                // and setChecked calls still run on this instance.
                finish();
                Intent intent = new Intent(activity, BYRegisterActivity.class);
                intent.putExtra("anonymous_to_regular_registration", true);
                startActivity(intent);
                logout.setChecked(false);
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.force_logout), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertToForcedLogout();
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.abortButton), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                logout.setChecked(false);
            }
        });

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.wrong));
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.primary_dark));
                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.primary_dark));
            }
        });
        alertDialog.show();
    }

    /**
     * Final step of an anonymous logout. Confirming deletes the database, clears the shared
     * preferences and restarts the app through LogoutHelper, in that order. Cancelling only
     * unticks the entry. The destructive button is coloured with R.color.wrong.
     */
    public void alertToForcedLogout() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        alertDialog.setTitle(getResources().getString(R.string.confirm_delete_anonym_content));

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.abortButton), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                logout.setChecked(false);
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.product_coupon_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LogoutHelper.deleteDb(context);
                LogoutHelper.clearSharedPreferences(context);
                LogoutHelper.restartApp(context);
                logout.setChecked(false);
            }
        });

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.wrong));
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.primary_dark));
            }
        });
        alertDialog.show();
    }

    /**
     * Reports whether a registered user confirmed logout on this screen. Within this class only
     * alertToLogout sets it to true.
     */
    public boolean isLogoutRunning() {
        return isLogoutRunning;
    }

    /**
     * Lets other code set or clear the logout flag that alertToLogout raises.
     */
    public void setIsLogoutRunning(boolean isLogoutRunning) {
        this.isLogoutRunning = isLogoutRunning;
    }
}
