/*
 * Home screen that shows pie charts in a ViewPager, one page per learn method, filtered by a
 * category chosen on a number picker whose first entry stands for the overall learn goal. onResume
 * either sends a user-less install with exclusive SSO to login or triggers a sync when needed,
 * then rebuilds the picker from the database and refreshes the pager adapter with the selected
 * category id; showStaticsOverviewAfterSync repeats that refresh and may start the intro tour.
 * Picker position, category id and pager page are saved in the instance state and restored in
 * onCreate. Picker changes are read after a short delay through a shared Handler, and the pending
 * read is removed when state is saved.
 */
package com.meltavex.meltavex2.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.cloud.BYSynchronizerService;
import com.meltavex.meltavex2.intro.BYTourGuide;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYUser;
import com.meltavex.meltavex2.ui.dialog.BYDialogCreator;
import com.meltavex.meltavex2.ui.notifications.BYNotificationMessage;

import java.util.List;

public class BYHomePieChartActivity extends BYAbstractMenuActivity {

    /**
     * Empty-state image, hidden in onResume once the initial sync has succeeded with no forced new
     * sync, and in showStaticsOverviewAfterSync.
     */
    private ImageView mEmptystateImageView;

    private ViewPager mPieChartViewPager;
    private BYPieChartTabsPagerAdapter mAdapter;

    private BYPieChartNumberpicker mCategoryPicker;
    /**
     * Categories in picker order; list index i is shown at picker position i + 1.
     */
    private List<BYCategory> mCategoryList;

    /**
     * Category filter handed to the adapter; 0 while the picker sits on the overall entry.
     */
    private long mCategoryID;
    private int mPickerValue;
    /**
     * Index of the pager page to show; starts from the "current_learnengine" setting and is
     * overwritten by saved state.
     */
    private int mCurrentLearnmethod;
    /**
     * Picker position the adapter was last refreshed for, so a delayed read that finds the same
     * position skips the refresh.
     */
    private int mOldVal;
    /**
     * Handler the delayed picker reads are posted on; mRunnable holds the most recently posted
     * read so it can be removed in onSaveInstanceState.
     */
    private Handler mSpinnerHandler;
    private Runnable mRunnable;

    private static final String STATE_CURRENT_PICKER_VALUE = "currentValue";
    private static final String STATE_CURRENT_CATEGORY_ID = "currentCategoryID";
    private static final String STATE_CURRENT_LEARNMETHOD_ID = "currentLearnmethodID";
    /**
     * Milliseconds between a picker change and reading the picker's value.
     */
    private static final long GET_VALUE_DELAY_AFTER_SPINNING = 250;
    private static final boolean EXIT_TOAST_IS_ENABLED = MeltaVex2.EXIT_TOAST_IS_ENABLED;
    private static final int EXIT_TRESHOLD = 2500;
    private long lastPressedTime;

    @Override
    protected int getMenu() {
        return R.menu.navmenu_home;
    }

    @Override
    protected int getLayout() {
        return R.layout.contentview_home_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mEmptystateImageView = findViewById(R.id.iv_home_emptystate);

        mSpinnerHandler = new Handler();
        mAdapter = new BYPieChartTabsPagerAdapter(getSupportFragmentManager(), this);
        mPieChartViewPager = findViewById(R.id.vp_pie_charts);
        mPieChartViewPager.setAdapter(mAdapter);

        mCategoryPicker = findViewById(R.id.np_categories);
        // Blocks focus on the picker's inner views, so its text field does not take focus or open
        // a keyboard.
        mCategoryPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        mCurrentLearnmethod = MeltaVex2.dataManager().getSettingsDAO().loadIntegerValue("current_learnengine");

        //load saved pickerValue and restore it after screen orientation change
        if (savedInstanceState != null) {
            mPickerValue = savedInstanceState.getInt(STATE_CURRENT_PICKER_VALUE, 0);
            // NumberPicker clamps setValue to its current range, which is not built yet here;
            // onResume sets mPickerValue again after initiateCategoryPicker has set the range.
            mCategoryPicker.setValue(mPickerValue);
            mCategoryID = savedInstanceState.getLong(STATE_CURRENT_CATEGORY_ID, 0);
            // Falls back to the stored setting when the bundle has no saved page.
            mCurrentLearnmethod = savedInstanceState.getInt(STATE_CURRENT_LEARNMETHOD_ID,
                    MeltaVex2.dataManager().getSettingsDAO().loadIntegerValue("current_learnengine"));
        }

        // A running intro tour is resumed on creation; startTutorial still checks its own
        // conditions before showing anything.
        if (MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE).getBoolean("introTourRunning", false))   {
            startTutorial();
        }
    }

    /**
     * Refreshes the screen in the same order as onResume: hide the empty state, rebuild the
     * picker, refresh the adapter for the current category, then select the saved page.
     */
    public void showStaticsOverviewAfterSync() {
        // Defaults to true, so the tour is scheduled on each call until startTutorial has written
        // false for this key.
        boolean showingTutorial = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE).getBoolean("introTourRunningStart", true);
        mEmptystateImageView.setVisibility(View.GONE);
        initiateCategoryPicker();
        mAdapter.updateItems(mCategoryID);
        mPieChartViewPager.setCurrentItem(mCurrentLearnmethod);

        if (showingTutorial) {
            // Start the intro tour with a short delay
            Handler handler = new Handler();
            Runnable delayed = new Runnable() {
                @Override
                public void run() {
                    startTutorial();
                }
            };
            // The tour start is posted with a 10 ms delay instead of run inline, so it runs after
            // the current refresh has returned.
            handler.postDelayed(delayed, 10);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        lastPressedTime = 0;

        BYUser user = MeltaVex2.dataManager().getUserDAO().loadUser();
        // Without a stored user and with exclusive SSO the login screen opens, and none of the
        // refresh below runs.
        if (user == null && BuildConfig.ENABLE_EXCLUSIVE_SSO)   {
            Intent intent = new Intent(this, BYSSOLoginActivity.class);
            startActivity(intent);
        } else   {
            int default_sync = MeltaVex2.dataManager().getSettingsDAO().loadIntegerValue("default_force_new_sync");

            // The empty state hides only if the initial sync succeeded and
            // "default_force_new_sync" is 0; otherwise a sync is requested, but only when none is
            // running and a user is stored.
            if (MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE).getBoolean("initialSyncSucceeded", false)
                    && default_sync == 0)    {
                mEmptystateImageView.setVisibility(View.GONE);
            } else  {
                if(!BYSynchronizerService.isSyncing() && user != null)   {
                    BYSynchronizerService.sendCommand(this, BYSynchronizerService.CMD_SYNC);
                }
            }
            // The picker is rebuilt from the database on every resume, so added or removed
            // categories appear.
            initiateCategoryPicker();
            mCategoryPicker.setValue(mPickerValue);
            // Matching mOldVal to the restored position keeps a later delayed read of the same
            // position from refreshing the adapter again.
            mOldVal = mPickerValue;
            mAdapter.updateItems(mCategoryID);
            mPieChartViewPager.setCurrentItem(mCurrentLearnmethod);

            Intent intent = getIntent();
            // A screen launched from a notification carries a message; the extra is removed before
            // the dialog opens so the next resume does not show it again.
            BYNotificationMessage message = intent.getParcelableExtra("fromNotificationCalled");

            if (message != null)   {
                SpannableString text = message.getMessage();
                getIntent().removeExtra("fromNotificationCalled");
                BYDialogCreator.getInstance(this).createLongtermmemoryRemindDialog(text);
            }
        }
    }

    @Override
    public View onCreateView(final String name, final Context context, final AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Builds the picker entries: position 0 is the overall label, then one name per category.
     * Example: 3 categories give 4 entries and a max value of 3; an empty list gives only the
     * overall entry and a max of 0.
     */
    private void initiateCategoryPicker() {
        mCategoryList = MeltaVex2.dataManager().getCategoryDAO().loadCategoriesForPieChart();
        String values[];

        if (!mCategoryList.isEmpty()) {
            values = new String[mCategoryList.size() + 1];
        } else {
            values = new String[1];
        }

        values[0] = getString(R.string.chart_overall_learngoal);

        for (int i = 0; i < mCategoryList.size(); i++) {
            values[i + 1] = mCategoryList.get(i).getName();
        }

        mCategoryPicker.setMinValue(0);
        // Displayed values are cleared before the max changes so the old, possibly shorter array
        // is never paired with the new range.
        mCategoryPicker.setDisplayedValues(null);
        mCategoryPicker.setMaxValue(values.length - 1);
        mCategoryPicker.setDisplayedValues(values);
        // Without wrapping, the wheel stops at the overall entry and at the last category.
        mCategoryPicker.setWrapSelectorWheel(false);

        mCategoryPicker.setOnValueChangedListener(getOnValueChangeListener());
    }

    private NumberPicker.OnValueChangeListener getOnValueChangeListener() {
        return new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(final NumberPicker numberPicker, final int oldValue, final int newValue) {
                // Each change posts a new delayed read; every read uses the picker's value at run
                // time, so after a fast spin only the first read to see the settled position
                // refreshes the adapter.
                mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mPickerValue = numberPicker.getValue();
                        if (mOldVal != mPickerValue) {
                            if (mPickerValue > 0) {
                                //because picker list has offset of + 1 to index in list
                                mCategoryID = mCategoryList.get(mPickerValue - 1).getCategoryId();
                            } else {
                                // Position 0 stores id 0, the overall filter.
                                mCategoryID = mPickerValue;
                            }
                            mAdapter.updateItems(mCategoryID);
                            mOldVal = mPickerValue;
                        }
                    }
                };
                // read the picker value only after the wheel has settled
                mSpinnerHandler.postDelayed(mRunnable, GET_VALUE_DELAY_AFTER_SPINNING);
            }
        };
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CURRENT_PICKER_VALUE, mPickerValue);
        outState.putLong(STATE_CURRENT_CATEGORY_ID, mCategoryID);
        // The page shown is read from the pager at save time, so a swipe since the last resume is
        // kept.
        mCurrentLearnmethod = mPieChartViewPager.getCurrentItem();
        outState.putInt(STATE_CURRENT_LEARNMETHOD_ID, mCurrentLearnmethod);
        // Removes the pending delayed read so it does not run after the state has been saved.
        mSpinnerHandler.removeCallbacks(mRunnable);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void exit() {
        BYExitNotifier.getInstance().doExit(true);
        finish();

        // On API 16 and up the activity's own finishAffinity is used, older versions go through
        // ActivityCompat.
        if (Build.VERSION.SDK_INT >= 16) {
            finishAffinity();
        } else {
            ActivityCompat.finishAffinity(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Same order as on the plain home screen: an open drawer closes first, then the toast
        // window decides whether to exit.
        if (NAV_MENU_IS_ENABLED && navMenu.isShown()) {
            navMenu.closeDrawers();
        } else {
            if (EXIT_TOAST_IS_ENABLED) {
                long currentTime = System.currentTimeMillis();
                // Example: a press 1000 ms after the toast exits; one 3000 ms after shows the
                // toast again and restarts the window.
                if (currentTime - lastPressedTime > EXIT_TRESHOLD) {
                    Toast.makeText(this, getApplicationContext().getString(R.string.exit_toast), Toast.LENGTH_SHORT).show();
                    lastPressedTime = currentTime;
                } else {
                    exit();
                }
            } else {
                exit();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_logo, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Starts the home pie chart tour only when both build flags are set, the initial sync
     * succeeded and "introTourRunning" (defaulting to true here) holds. In every case
     * "introTourRunningStart" is then written false with a synchronous commit, so
     * showStaticsOverviewAfterSync will not schedule the tour again.
     */
    public void startTutorial() {
        SharedPreferences appPrefs = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);
        boolean initialSync = appPrefs.getBoolean("initialSyncSucceeded", false);
        boolean introTourRunning = appPrefs.getBoolean("introTourRunning", true);

        if (BuildConfig.PIE_CHART_HOME_SCREEN && BuildConfig.SHOW_INTRO_TOUR && initialSync && introTourRunning) {
            BYTourGuide.getInstance().startHomePieChartTour(BYHomePieChartActivity.this);
        }

        SharedPreferences.Editor preferencesEdit = appPrefs.edit();
        preferencesEdit.putBoolean("introTourRunningStart", false);
        preferencesEdit.commit();
    }
}
