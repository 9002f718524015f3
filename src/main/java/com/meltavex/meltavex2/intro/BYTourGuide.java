/*
 * Runs the app's intro tours as a queue of steps, each of which highlights one view with an
 * overlay and a tooltip. Each start method replaces the step queue, fills it through addtourGuide
 * and calls showNextTourGuide. That method removes the previous step, plays the next one on its
 * resolved view and opens a small dialog that holds the cancel button. Cancelling that dialog
 * moves to the next step, and an empty queue runs the tour's OnFinishListener, which usually opens
 * the next screen or chains another tour. One shared instance keeps the overlays, toast, current
 * handler and highlighted view between steps and screens.
 */
package com.meltavex.meltavex2.intro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.ui.BYHomePieChartActivity;
import com.meltavex.meltavex2.ui.BYLearnSelectionActivity;
import com.meltavex.meltavex2.ui.BYListActivity;
import com.meltavex.meltavex2.ui.BYListFragment;
import com.meltavex.meltavex2.ui.util.BYViewUtil;
import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

public class BYTourGuide {
    /**
     * Largest gap in milliseconds between two presses of the cancel button for the second press to
     * end the tour; see the click handler in createCustomOverlay.
     */
    private static final int EXIT_TRESHOLD = 2500;
    /**
     * Created lazily by getInstance and then kept, so every tour and screen shares one set of
     * overlays, toast and step state.
     */
    private static BYTourGuide mInstance;

    /**
     * Handler returned by playOn for the step now on screen; cleanUp removes it before the next
     * step is played.
     */
    private TourGuide mTutorialHandler;
    /**
     * Toolbar view whose background was tinted for the current step, kept so the tint can be reset
     * to transparent later.
     */
    private View mLastHighlightedView;
    /**
     * Steps still to be shown, in insertion order; every start method swaps in a new empty list,
     * which drops any steps left from an earlier tour.
     */
    private Queue<BYCustomTourGuide> mTourGuideSequence;
    /**
     * Set only by startLearnSelectionTour; while true, finishTour also clears the learn-selection
     * flag and the cancel button can end the tour even when introTourRunning is false.
     */
    private boolean mLearnSelectionTourActive = false;
    /**
     * The three overlays share one color and are reused by every step: the rectangle and circle
     * styles cut a hole around the target, the NoHole style covers everything, and all three block
     * clicks.
     */
    private Overlay mOverlayNoHole;
    private Overlay mOverlayRect;
    private Overlay mOverlayCircle;
    private Animation mAnimation;
    private Toast mCancelToast;
    /**
     * Time of the last cancel press that showed the toast; it starts at 0, so the first press
     * always just shows the toast.
     */
    private long lastPressedTime;
    /**
     * When true, the next step built gets a Pointer and the flag is cleared, so only one step per
     * reset shows a pointer.
     */
    private boolean firstTooltip;

    /**
     * One queued step: a prebuilt TourGuide plus where to play it. The root view is fixed when the
     * step is added, but the inner view is looked up by id only when the step is shown.
     */
    private class BYCustomTourGuide {
        private TourGuide mTourGuide;
        private View mTargetView;
        private int mTargetViewId;
        private Boolean isToolbarView;

        private Boolean mHideCancelButton;

        private BYCustomTourGuide(TourGuide tourGuide, View targetView, int targetViewId, Boolean toolbarView, Boolean hideCancelButton) {
            mTourGuide = tourGuide;
            mTargetView = targetView;
            mTargetViewId = targetViewId;
            mHideCancelButton = hideCancelButton;
            isToolbarView = toolbarView;
        }

        private TourGuide getTourGuide() {
            return mTourGuide;
        }

        /**
         * Prefers the descendant with mTargetViewId under the root; if that lookup yields nothing,
         * it falls back to the root, which can itself be null when the root id was not found.
         */
        private View getTargetView() {
            if (getViewByTargetView() != null) {
                return getViewByTargetView();
            } else
                return mTargetView;
        }

        private View getViewByTargetView() {
            // A null root or a negative id gives null; otherwise the result is the view with that
            // id found in the root's hierarchy, or null if none matches.
            if (mTargetView != null && mTargetViewId >= 0) {
                return mTargetView.findViewById(mTargetViewId);
            } else
                return null;
        }

        private Boolean isToolbarView() {
            return isToolbarView;
        }

        private Boolean isHidingCancelButton() {
            return mHideCancelButton;
        }
    }

    /**
     * Runs once a tour's step queue is empty and receives the activity that was passed to
     * showNextTourGuide.
     */
    private interface OnFinishListener {
        void onFinish(Activity context);
    }

    /**
     * Colors and the toast come from the application context, so the long-lived instance holds no
     * activity.
     */
    private BYTourGuide() {
        int overlayColor = ContextCompat.getColor(MeltaVex2.applicationContext, R.color.intro_overlay_color);
        mCancelToast = Toast.makeText(MeltaVex2.applicationContext, R.string.intro_cancel, Toast.LENGTH_SHORT);
        firstTooltip = true;

        mOverlayRect = new Overlay().setBackgroundColor(overlayColor)
                .disableClickThroughHole(true)
                .disableClick(true)
                .setStyle(Overlay.Style.Rectangle);
        mOverlayCircle = new Overlay().setBackgroundColor(overlayColor)
                .disableClickThroughHole(true)
                .disableClick(true)
                .setStyle(Overlay.Style.Circle);
        mOverlayNoHole = new Overlay().setBackgroundColor(overlayColor)
                .disableClick(true)
                .setStyle(Overlay.Style.NoHole);
        // Fade-in from 10% to full opacity over 200 ms, shared as the enter animation of every
        // tooltip.
        mAnimation = new AlphaAnimation(0.1f, 1.0f);
        mAnimation.setDuration(200L);
        mTourGuideSequence = new LinkedList<>();
    }

    /**
     * Creates the instance on the first call; later calls return the same one with whatever step
     * state it currently holds.
     */
    public static BYTourGuide getInstance() {
        if (mInstance == null) {
            mInstance = new BYTourGuide();
        }
        return mInstance;
    }

    /**
     * First tour of the chain: it explains the pie charts, the number picker and the drawer
     * button, then hands over to showMenuTour on the same activity.
     */
    public void startHomePieChartTour(final Activity activity) {
        mTourGuideSequence = new LinkedList<>();
        // Reset so that the pie-chart step, the first one added here, gets the pointer.
        firstTooltip = true;

        int numberGravity;
        int pieGravity;

        // In landscape the tooltips sit beside the views (pie at top end, picker at start); in
        // portrait they sit below the pie and above the picker.
        pieGravity = BYViewUtil.isLandscape(activity) ? Gravity.TOP | Gravity.END : Gravity.BOTTOM;
        numberGravity = BYViewUtil.isLandscape(activity) ? Gravity.LEFT | Gravity.START : Gravity.TOP;

        // explain pie charts
        addtourGuide(activity
                , activity.getString(R.string.intro_statistics_ring)
                , pieGravity
                , R.id.vp_pie_charts
                , mOverlayRect
                , false);

        // numberpicker
        addtourGuide(activity
                , activity.getString(R.string.intro_numberpicker)
                , numberGravity
                , R.id.np_categories
                , mOverlayRect
                , false);

        // navigation menu
        ArrayList<View> views = new ArrayList<>();
        // Finds the drawer toggle by a content description that must contain the open_drawer
        // string; if nothing matches, the step is left out and the tour still runs.
        activity.findViewById(R.id.action_bar).findViewsWithText(views, activity.getString(R.string.open_drawer), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        if (!views.isEmpty()) {
            addtourGuide(activity
                    , activity.getString(R.string.intro_navigationmenu)
                    , Gravity.CENTER
                    , views.get(0)
                    , mOverlayNoHole
                    , true);
        }

        showNextTourGuide(activity, new OnFinishListener() {
            @Override
            public void onFinish(Activity activity) {
                showMenuTour(activity);
            }
        });
    }

    /**
     * Second part of the home tour: it queues steps for the drawer button and for the statistics
     * and register or synchronize entries, opens the drawer and shows them, and at the end opens
     * BYListActivity.
     */
    private void showMenuTour(Activity activity) {
        mTourGuideSequence = new LinkedList<>();

        // navigation menu overview
        ArrayList<View> views = new ArrayList<>();
        activity.findViewById(R.id.action_bar).findViewsWithText(views, activity.getString(R.string.open_drawer), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        if (!views.isEmpty()) {
            addtourGuide(activity
                    , activity.getString(R.string.intro_navmenu_hint)
                    , Gravity.BOTTOM
                    , views.get(0)
                    , mOverlayNoHole
                    , false);
        }

        // navigation menu statistics
        RecyclerView navMenu = activity.findViewById(R.id.design_navigation_view);
        ArrayList<View> viewsNavMenu = new ArrayList<>();
        // Drawer entries are matched by their visible text, so these steps depend on the current
        // translations of the statistics, register and synchronize strings.
        navMenu.findViewsWithText(viewsNavMenu, activity.getString(R.string.statistics), View.FIND_VIEWS_WITH_TEXT);
        if (!viewsNavMenu.isEmpty()) {
            mTutorialHandler.setOverlay(mOverlayRect);
            addtourGuide(activity
                    , activity.getString(R.string.intro_navmenu_statistics)
                    , Gravity.TOP
                    , viewsNavMenu.get(0)
                    , mOverlayRect
                    , false);
        }

        // navigation menu register/synchronize
        ArrayList<View> viewsNavMenuReg = new ArrayList<>();
        // Only one of the two entries gets a step, register if present and otherwise synchronize;
        // the same list can be reused because it is still empty in the else branch.
        navMenu.findViewsWithText(viewsNavMenuReg, activity.getString(R.string.register), View.FIND_VIEWS_WITH_TEXT);
        if (!viewsNavMenuReg.isEmpty()) {
            addtourGuide(activity
                    , activity.getString(R.string.intro_navmenu_register)
                    , Gravity.TOP
                    , viewsNavMenuReg.get(0)
                    , mOverlayRect
                    , false);
        } else {
            navMenu.findViewsWithText(viewsNavMenuReg, activity.getString(R.string.synchronize), View.FIND_VIEWS_WITH_TEXT);
            if (!viewsNavMenuReg.isEmpty()) {
                addtourGuide(activity
                        , activity.getString(R.string.intro_navmenu_synchronize)
                        , Gravity.TOP
                        , viewsNavMenuReg.get(0)
                        , mOverlayRect
                        , false);
            }
        }

        OnFinishListener finishListener = new OnFinishListener() {
            @Override
            public void onFinish(Activity activity) {
                activity.startActivity(new Intent(activity, BYListActivity.class));
            }
        };

        // The drawer is opened after the steps are queued and before the first one is shown.
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(Gravity.START);
        showNextTourGuide(activity, finishListener);
    }

    /**
     * Highlights the edit-menu item in the action bar and the first category row, then asks the
     * activity to open the first category; the cast throws unless the activity implements
     * BYListFragmentCallback.
     */
    @SuppressLint("RtlHardcoded")
    public void startCategorylistTour(final Activity activity) {
        mTourGuideSequence = new LinkedList<>();

        // action bar
        addtourGuide(activity
                , activity.getString(R.string.intro_action_bar_category)
                , Gravity.CENTER
                , activity.findViewById(R.id.action_bar)
                , R.id.menu_edit_menu
                , mOverlayNoHole
                , true);

        // first category
        addtourGuide(activity
                , activity.getString(R.string.intro_category_listitem)
                , Gravity.BOTTOM
                , activity.findViewById(R.id.list_fragment)
                , R.id.listitem_category
                , mOverlayRect
                , false);

        showNextTourGuide(activity, new OnFinishListener() {
            @Override
            public void onFinish(Activity activity) {
                ((BYListFragment.BYListFragmentCallback) activity).onClickOnFirstCategory();
            }
        });
    }

    /**
     * Covers the action-bar item, the first lesson row and the learn button, then opens the first
     * lesson through the callback; the learn-button step uses the root-id overload, so fab_fake
     * itself is the target.
     */
    @SuppressLint("RtlHardcoded")
    public void startLessonlistTour(final Activity activity) {
        mTourGuideSequence = new LinkedList<>();

        // action bar
        addtourGuide(activity
                , activity.getString(R.string.intro_action_bar_lesson)
                , Gravity.CENTER
                , activity.findViewById(R.id.action_bar)
                , R.id.menu_edit_menu
                , mOverlayNoHole
                , true);

        // first lesson
        addtourGuide(activity
                , activity.getString(R.string.intro_long_press_selected_lesson)
                , Gravity.CENTER
                , activity.findViewById(R.id.list_fragment)
                , R.id.listitem_lesson
                , mOverlayRect
                , false);

        // learn button
        addtourGuide(activity
                , activity.getString(R.string.intro_learn_button)
                , Gravity.TOP
                , R.id.fab_fake
                , mOverlayCircle
                , true);

        OnFinishListener finishListener = new OnFinishListener() {
            @Override
            public void onFinish(Activity activity) {
                ((BYListFragment.BYListFragmentCallback) activity).onClickOnFirstLesson();
            }
        };

        showNextTourGuide(activity, finishListener);
    }

    /**
     * Shorter tour of the edit menu and the learn button, where the learn-button step hides the
     * cancel button. On finish it stores introTourNewLearnButton as false, removes the last step
     * and unlocks orientation instead of opening another screen.
     */
    public void startNewLearnAndEditTour(final Activity activity) {
        mTourGuideSequence = new LinkedList<>();

        // action bar
        addtourGuide(activity
                , activity.getString(R.string.intro_action_bar_lesson_new)
                , Gravity.CENTER
                , activity.findViewById(R.id.action_bar)
                , R.id.menu_edit_menu
                , mOverlayNoHole
                , true);

        // learn button
        addtourGuide(activity
                , activity.getString(R.string.intro_learn_button_new)
                , Gravity.TOP
                , R.id.fab_fake
                , mOverlayCircle
                , true, true);

        showNextTourGuide(activity, new OnFinishListener() {
            @Override
            public void onFinish(Activity activity) {
                activity.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE)
                        .edit().putBoolean("introTourNewLearnButton", false).apply();
                cleanUp();
                // In this class, this is the only call that unlocks the orientation that every
                // shown step locks.
                BYViewUtil.unlockOrientation(activity);
            }
        });
    }

    /**
     * Covers the edit menu, the first filecard row and the share button, plus the edit button
     * inside filecard_fragment in landscape. On finish, landscape ends the whole tour and returns
     * home, while portrait opens the first filecard through the callback.
     */
    @SuppressLint("RtlHardcoded")
    public void startFilecardlistTour(final Activity activity) {
        mTourGuideSequence = new LinkedList<>();

        // action bar
        addtourGuide(activity
                , activity.getString(R.string.intro_action_bar_filecard)
                , Gravity.CENTER
                , activity.findViewById(R.id.action_bar)
                , R.id.menu_edit_menu
                , mOverlayNoHole
                , true);

        // first filecard
        addtourGuide(activity
                , activity.getString(R.string.intro_listitem_filecard)
                , Gravity.CENTER
                , activity.findViewById(R.id.list_fragment)
                , R.id.listitem_filecard
                , mOverlayRect
                , false);

        // The share item is looked up inside the action bar; if no view with that id is found, the
        // whole action bar is highlighted instead.
        addtourGuide(activity
                , activity.getString(R.string.intro_share_button)
                , Gravity.CENTER
                , activity.findViewById(R.id.action_bar)
                , R.id.menu_catalog_lesson_share
                , mOverlayNoHole
                , true);

        // fab edit
        if (BYViewUtil.isLandscape(activity)) {
            addtourGuide(activity
                    , activity.getString(R.string.intro_fab_edit_filecard)
                    , Gravity.TOP
                    , activity.findViewById(R.id.filecard_fragment)
                    , R.id.fab_edit
                    , mOverlayCircle
                    , false);
        }

        OnFinishListener finishListener = new OnFinishListener() {
            @Override
            public void onFinish(Activity activity) {
                if (BYViewUtil.isLandscape(activity))
                    finishTour(activity);
                else
                    ((BYListFragment.BYListFragmentCallback) activity).onClickOnFirstFilecard();
            }
        };

        showNextTourGuide(activity, finishListener);
    }

    /**
     * Covers swiping, the edit button, favourite and delete, then opens BYLearnSelectionActivity.
     * The swipe step anchors its tooltip at the start side of fab_edit while the NoHole overlay
     * covers the whole screen.
     */
    @SuppressLint("RtlHardcoded")
    public void startFilecardPreviewTour(final Activity activity) {
        mTourGuideSequence = new LinkedList<>();

        // filecard swipe
        addtourGuide(activity
                , activity.getString(R.string.intro_filecard_swipe)
                , Gravity.START
                , R.id.fab_edit
                , mOverlayNoHole
                , false);


        // fab edit
        addtourGuide(activity
                , activity.getString(R.string.intro_fab_edit_filecard)
                , Gravity.TOP
                , R.id.fab_edit
                , mOverlayCircle
                , false);

        // favourite
        addtourGuide(activity
                , activity.getString(R.string.intro_favourite_filecard)
                , Gravity.CENTER
                , activity.findViewById(R.id.action_bar)
                , R.id.action_favourite
                , mOverlayNoHole
                , true);

        // delete
        addtourGuide(activity
                , activity.getString(R.string.intro_delete_filecard)
                , Gravity.CENTER
                , activity.findViewById(R.id.action_bar)
                , R.id.action_delete_filecard
                , mOverlayNoHole
                , true);

        showNextTourGuide(activity, new OnFinishListener() {
            @Override
            public void onFinish(Activity activity) {
                activity.startActivity(new Intent(activity, BYLearnSelectionActivity.class));
            }
        });
    }

    /**
     * Marks the learn-selection tour as active before queuing, so finishTour and the cancel
     * handler treat it as running. Steps under view_pager resolve their ids only when shown, so
     * each one points at the match found among the pager's loaded views at that moment.
     */
    public void startLearnSelectionTour(final Activity activity) {
        mLearnSelectionTourActive = true;
        mTourGuideSequence = new LinkedList<>();

        // select learn mode
        addtourGuide(activity
                , activity.getString(R.string.intro_learn_select_mode)
                , Gravity.BOTTOM
                , R.id.tabs
                , mOverlayRect
                , false);

        // select category
        addtourGuide(activity
                , activity.getString(R.string.intro_learn_select_category)
                , Gravity.BOTTOM
                , activity.findViewById(R.id.view_pager)
                , R.id.category_spinner
                , mOverlayRect
                , false);

        // select lessons
        addtourGuide(activity
                , activity.getString(R.string.intro_learn_select_lesson)
                , Gravity.BOTTOM
                , activity.findViewById(R.id.view_pager)
                , R.id.node_item
                , mOverlayRect
                , false);

        // number of cards and percentage learned
        addtourGuide(activity
                , activity.getString(R.string.intro_learn_success)
                , Gravity.RIGHT | Gravity.END
                , activity.findViewById(R.id.view_pager)
                , R.id.tv_percent
                , mOverlayCircle
                , false);

        // start learning!!!
        addtourGuide(activity
                , activity.getString(R.string.intro_learn_start)
                , Gravity.TOP
                , activity.findViewById(R.id.view_pager)
                , R.id.btn_start_learning
                , mOverlayRect
                , false);

        // Last tour of the chain; running out of steps here ends the intro and goes home.
        showNextTourGuide(activity, new OnFinishListener() {
            @Override
            public void onFinish(Activity activity) {
                finishTour(activity);
            }
        });
    }

    /**
     * Ends the intro from any point. It clears introTourRunning, and also
     * introTourLearnSelectionRunning once the learn-selection tour has started, removes the
     * current step and opens the home pie-chart screen. It does not unlock the orientation.
     */
    public void finishTour(Activity activity) {
        SharedPreferences sharedPreferences = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("introTourRunning", false).apply();
        if (mLearnSelectionTourActive)
            sharedPreferences.edit().putBoolean("introTourLearnSelectionRunning", false).apply();
        cleanUp();
        activity.startActivity(new Intent(activity, BYHomePieChartActivity.class));
    }

    /**
     * Moves on by one step. Each call first removes the current handler and highlight, then takes
     * the head of the queue. A step whose view cannot be found is dropped by recursing: with steps
     * A (found), B (missing) and C, the call after A skips B and shows C, and the depth is bounded
     * by the queue length. When nothing is left, the finish listener runs.
     */
    private void showNextTourGuide(Activity activity, OnFinishListener finishListener) {
        cleanUp();

        if (!mTourGuideSequence.isEmpty()) {
            BYCustomTourGuide customTourGuide = mTourGuideSequence.remove();
            View targetView = customTourGuide.getTargetView();

            if (targetView != null) {
                if (mLastHighlightedView != null) {
                    mLastHighlightedView.setBackgroundColor(Color.TRANSPARENT);
                }
                // Toolbar steps tint the inner item with the overlay color if it was found, and
                // otherwise tint the whole root; other steps leave backgrounds alone.
                if (customTourGuide.isToolbarView()) {
                    mLastHighlightedView = targetView;
                    if (customTourGuide.getViewByTargetView() != null) {
                        mLastHighlightedView = customTourGuide.getViewByTargetView();
                    }
                    mLastHighlightedView.setBackgroundColor(ContextCompat.getColor(activity, R.color.intro_overlay_color));
                }

                // playOn shows the overlay and tooltip on the resolved view; the returned handler
                // is kept so cleanUp can remove it.
                mTutorialHandler = customTourGuide.getTourGuide().playOn(targetView);

                // A new cancel dialog is opened for every step, and its cancel listener is what
                // moves the tour on.
                createCustomOverlay(activity, finishListener, customTourGuide.isHidingCancelButton());

                // Locked again on each step that is shown.
                BYViewUtil.lockOrientation(activity);
            } else {
                showNextTourGuide(activity, finishListener);
            }

        } else {
            finishListener.onFinish(activity);
        }
    }

    /**
     * Can run any number of times: it removes the current TourGuide from the screen and resets the
     * last highlighted view's hover state, setting its background to transparent whatever it was
     * before. The fields are kept, so a later call repeats the same work.
     */
    private void cleanUp() {
        if (mTutorialHandler != null) {
            mTutorialHandler.cleanUp();
        }
        if (mLastHighlightedView != null) {
            mLastHighlightedView.setHovered(false);
            mLastHighlightedView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * The target is the given view itself; passes 0 as the inner id and keeps the cancel button.
     */
    private void addtourGuide(Activity activity, String description, int gravity, View root, Overlay overlay, boolean isToolbarView) {
        addtourGuide(activity, description, gravity, root, 0, overlay, isToolbarView);
    }

    /**
     * Resolves the root by id on the activity when the step is added; a missing id gives a null
     * root, and showNextTourGuide later skips that step.
     */
    private void addtourGuide(Activity activity, String description, int gravity, int rootId, Overlay overlay, boolean isToolbarView) {
        addtourGuide(activity, description, gravity, activity.findViewById(rootId), 0, overlay, isToolbarView);
    }

    /**
     * Same as the root-id overload, but lets the caller hide the cancel button.
     */
    private void addtourGuide(Activity activity, String description, int gravity, int rootId, Overlay overlay, boolean isToolbarView, boolean hidingCancelButton) {
        addtourGuide(activity, description, gravity, activity.findViewById(rootId), 0, overlay, isToolbarView, hidingCancelButton);
    }

    private void addtourGuide(Activity activity, String description, int gravity, View root, int targetId, Overlay overlay, boolean isToolbarView) {
        addtourGuide(activity, description, gravity, root, targetId, overlay, isToolbarView, false);
    }

    /**
     * Builds the TourGuide now but does not play it; playOn happens in showNextTourGuide. Uses the
     * Click technique, the given overlay, a tooltip in the tooltip color with the shared fade-in,
     * and a Pointer only on the step that consumes firstTooltip.
     */
    private void addtourGuide(Activity activity, String description, int gravity, View root, int targetId, Overlay overlay, boolean isToolbarView, boolean hidingCancelButton) {
        Pointer pointer = null;
        if (firstTooltip) {
            pointer = new Pointer();
            firstTooltip = false;
        }

        TourGuide tourGuide = TourGuide.init(activity).with(TourGuide.Technique.Click)
                .setOverlay(overlay)
                .setPointer(pointer)
                .setToolTip(new ToolTip()
                        .setDescription(description)
                        .setBackgroundColor(ContextCompat.getColor(activity, R.color.intro_tooltip_color))
                        .setEnterAnimation(mAnimation)
                        .setGravity(gravity));
        mTourGuideSequence.add(new BYCustomTourGuide(tourGuide, root, targetId, isToolbarView, hidingCancelButton));
    }

    /**
     * Shows an untitled dialog with a transparent background and no dimming, anchored
     * bottom-start, that holds the cancel button and is created again for each step. Cancelling
     * the dialog shows the next step, and two presses of the cancel button within EXIT_TRESHOLD
     * end the tour. Any exception while building it ends the tour.
     */
    private void createCustomOverlay(final Activity activity, final OnFinishListener finishListener, boolean hideCancelButton) {
        try {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM | Gravity.START;
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.intro_overlay);
            final FloatingActionButton fabCancel = dialog.findViewById(R.id.intro_fab_cancel);
            if (hideCancelButton) {
                fabCancel.setVisibility(View.GONE);
            }
            dialog.show();
            // onCancel is when the user presses the back button
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    showNextTourGuide(activity, finishListener);
                }
            });
            // handling cancel fab
            fabCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    long currentTime = System.currentTimeMillis();
                    // Example: a press at 10000 ms shows the toast and stores 10000; a press at
                    // 11500 (gap 1500, not above 2500) ends the tour, while one at 13000 (gap
                    // 3000) only shows the toast again.
                    if (currentTime - lastPressedTime > EXIT_TRESHOLD) {
                        mCancelToast.show();
                        lastPressedTime = currentTime;
                    } else {
                        mCancelToast.cancel();
                        // A missing introTourRunning key counts as running, so the tour can be
                        // ended before the key was ever written.
                        boolean isTourRunning = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE).getBoolean("introTourRunning", true);
                        if (isTourRunning || mLearnSelectionTourActive) {
                            // Dismiss rather than cancel, so the cancel listener does not move to
                            // the next step before finishTour runs.
                            dialog.dismiss();
                            finishTour(activity);
                        }
                    }
                }
            });
        } catch (Exception exception) {
            Log.d(BYTourGuide.class.getSimpleName(), exception.getLocalizedMessage());
            finishTour(activity);
        }
    }

    /**
     * Two steps on the first lesson row and two on the learn button, all with the cancel button
     * hidden, so that button offers no way out. On finish it records ihkTourDone as true and
     * IHK_TOUR_FIRST_TIME as false and opens no other screen.
     */
    public void startIHKTour(final Activity activity) {
        mTourGuideSequence = new LinkedList<>();

        // lesson item
        addtourGuide(activity
                , activity.getString(R.string.intro_ihk_lesson_1)
                , Gravity.CENTER
                , activity.findViewById(R.id.list_fragment)
                , R.id.listitem_lesson
                , mOverlayRect
                , false
                , true);

        // lesson item
        addtourGuide(activity
                , activity.getString(R.string.intro_ihk_lesson_2)
                , Gravity.CENTER
                , activity.findViewById(R.id.list_fragment)
                , R.id.listitem_lesson
                , mOverlayRect
                , false
                , true);

        // learn button
        addtourGuide(activity
                , activity.getString(R.string.intro_ihk_learn_1)
                , Gravity.TOP
                , R.id.fab_fake
                , mOverlayCircle
                , true
                , true);

        // learn button info
        addtourGuide(activity
                , activity.getString(R.string.intro_ihk_learn_2)
                , Gravity.TOP | Gravity.FILL_HORIZONTAL
                , R.id.fab_fake
                , mOverlayCircle
                , true
                , true);


        OnFinishListener finishListener = new OnFinishListener() {
            @Override
            public void onFinish(Activity activity) {
                // Two separate edits, each written with apply, so both are saved asynchronously.
                SharedPreferences sharedPreferences = activity.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);
                sharedPreferences.edit().putBoolean("ihkTourDone", true).apply();
                sharedPreferences.edit().putBoolean("IHK_TOUR_FIRST_TIME", false).apply();
            }
        };

        showNextTourGuide(activity, finishListener);
    }
}
