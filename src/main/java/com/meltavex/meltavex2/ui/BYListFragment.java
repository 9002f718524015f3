/*
 * Shows a three-level browsing list: the categories, then the lessons of one category or the
 * sub-lessons of a lesson, then that lesson's filecards. Clicks go to the host activity through
 * BYListFragmentCallback. reloadDataAndUpdateUi rebuilds one flat adapter from the DAOs.
 * filecardOffset records the adapter row of the first filecard, so a filecard index can be turned
 * into a list row and back. Filecards are paged in as the user scrolls or selects past the loaded
 * end. A delete mode switches the list to multiple choice under a contextual action mode and
 * collects the marked rows in checkedItems. When that action mode ends, the list returns to single
 * choice and is rebuilt.
 */
package com.meltavex.meltavex2.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.exceptions.BYSharingException;
import com.meltavex.meltavex2.iap.BYIAPlistitem;
import com.meltavex.meltavex2.intro.BYTourGuide;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.logical.learnmethod.BYLearnController;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardCloze;
import com.meltavex.meltavex2.model.BYLearnSelection;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.model.BYLessonCatalog;
import com.meltavex.meltavex2.persistence.dao.BYCategoryDAO;
import com.meltavex.meltavex2.persistence.dao.BYFilecardDAO;
import com.meltavex.meltavex2.persistence.dao.BYLessonDAO;
import com.meltavex.meltavex2.ui.dialog.BYDialogCreator;
import com.meltavex.meltavex2.ui.filecards.BYFilecardWebviewFormActivity;
import com.meltavex.meltavex2.ui.list.BYAbstractListItem;
import com.meltavex.meltavex2.ui.list.BYCategoryListItem;
import com.meltavex.meltavex2.ui.list.BYEmptyListItem;
import com.meltavex.meltavex2.ui.list.BYFilecardListItem;
import com.meltavex.meltavex2.ui.list.BYLessonsListItem;
import com.meltavex.meltavex2.ui.list.BYNewCategoryListItem;
import com.meltavex.meltavex2.ui.list.BYNewFilecardListItem;
import com.meltavex.meltavex2.ui.list.BYNewLessonListItem;
import com.meltavex.meltavex2.ui.statistics.BYStatisticsActivity;
import com.meltavex.meltavex2.ui.statistics.BYStatisticsDiligenceDataSource;
import com.meltavex.meltavex2.ui.statistics.BYStatisticsOverviewDataSource;
import com.meltavex.meltavex2.ui.statistics.BYStatisticsProspectDataSource;
import com.meltavex.meltavex2.ui.statistics.BYStatisticsSuccessDataSource;
import com.concurrent.async.tasks.Task;
import com.concurrent.async.tasks.TaskFactory;
import com.github.clans.fab.FloatingActionButton;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.HttpException;

/**
 * Serves as the list's click listener and as the callback of the delete action mode. The host must
 * be an Activity that implements BYListFragmentCallback, because onAttach casts the context to
 * both.
 */
public class BYListFragment extends Fragment implements AdapterView.OnItemClickListener, ActionMode.Callback {

    /**
     * Contract the host activity fulfils. onAttach casts the context to it, so a host without it
     * fails with a ClassCastException on attach.
     */
    public interface BYListFragmentCallback {
        /**
         * lesson is null when a category row was clicked. Both are set when a lesson row was
         * clicked.
         */
        void onCategoryOrLessonClicked(BYCategory category, BYLesson lesson);

        void onFilecardClicked(BYFilecard filecard);

        void onAddNewCategoryClicked();

        void onAddNewLessonClicked();

        /**
         * Called when delete mode starts from the options menu. onDestroyActionMode calls
         * onAllowNavMenu when it ends.
         */
        void onDisableNavMenu();

        void onAllowNavMenu();

        /**
         * deleteListItems wraps this call in a Callable and hands it to the remove-all
         * confirmation dialog.
         */
        void onDeleteClicked();

        /**
         * The fragment has public methods with the same names as these tour hooks. They open the
         * first eligible item or finish the tour.
         */
        void onClickOnFirstCategory();

        void onClickOnFirstLesson();

        void onClickOnFirstFilecard();
    }

    /**
     * Used as keys both in the arguments set by newInstance and in the saved state. onCreateView
     * reads category and lesson from the arguments only.
     */
    public static final String INTENT_PAYLOAD_CATEGORY = "parent_category";

    public static final String INTENT_PAYLOAD_LESSON = "parent_lesson";

    public static final String TAG = "BYListFragment";

    /**
     * Saved-state key for checkedItems. The map is stored as a Serializable HashMap and cast back
     * in onCreateView.
     */
    private static final String INTENT_CHECKED_ITEMS = "checked_items";

    private static final String INTENT_DELETE_MODE = "delete_mode";

    /**
     * checkItem scrolls so that the checked row sits this many rows below the top. For example,
     * checking row 10 scrolls to row 7.
     */
    private static final int SCROLL_OFFSET = 3;

    /**
     * Page size for filecards. A reload loads cards 0 to 19, and each scroll-triggered load
     * fetches the next 20 starting at filecards.size().
     */
    public static final int DEFAULT_FILECARD_LOAD_COUNT = 20;

    /**
     * When true, the "new category", "new lesson" and "new filecard" rows are left out of the
     * list.
     */
    private static final boolean FAB_IS_ENABLED = MeltaVex2.FLOATING_ACTION_BUTTON_IS_ENABLED;

    private BYListFragmentCallback mCallback;
    /**
     * Rows of the list. They are reassigned only for the levels that use them, so at top level
     * lessons and filecards keep their previous contents.
     */
    private List<BYCategory> categories = new ArrayList<BYCategory>();
    private List<BYLesson> lessons = new ArrayList<BYLesson>();
    private List<BYFilecard> filecards = new ArrayList<BYFilecard>();
    /**
     * Current category and lesson. Both are null at top level, only category is set on a lesson
     * list, and both are set on a filecard list.
     */
    private BYCategory category;
    private BYLesson lesson;
    /**
     * Keys are adapter rows, not filecard indexes. The value is always true, and toggling a row
     * removes its key, so size() equals the number of marked rows shown in the action mode
     * subtitle.
     */
    private HashMap<Integer, Boolean> checkedItems = new HashMap<Integer, Boolean>();
    private ListView mListView;
    /**
     * Number of parent lessons of the current lesson. It is compared with
     * MINIMUM_LEARNSELECTION_LEVEL to decide whether learning may start.
     */
    private int currentLevel = 0;
    // position of first filecard in a list view
    private int filecardOffset = -1;
    private ShareActionProvider mShareActionProvider;
    /**
     * Loaded only when a category is open. startLearning requires it to be non-null and to hold at
     * least one lesson id.
     */
    private BYLearnSelection learnSelection;
    private BYAbstractListViewAdapter mListViewAdapter;
    private View rootView;
    /**
     * Read from the "current_learnengine" setting on every reload. Value 0 enables the minimum
     * card count check in startLearning.
     */
    private int learnMethodId;
    /**
     * Non-null only while the delete action mode is shown. toggleSelection invalidates it so the
     * subtitle count refreshes.
     */
    private ActionMode mActionMode;

    private int previousVisibleItem;
    private FloatingActionButton fabStartLearning;

    /**
     * Set in onAttach and used for the title, the action mode, dialogs and tours, so it is null
     * before attach.
     */
    private Activity activity;

    /**
     * True while the delete action mode is active. While it is true, select() ignores requests and
     * onItemClick marks rows instead of opening them. It survives configuration changes through
     * the saved state.
     */
    private boolean deleteMode = false;

    public BYCategory getCategory() {
        return category;
    }

    public ActionMode getmActionMode() {
        return mActionMode;
    }

    public BYLesson getLesson() {
        return lesson;
    }

    /**
     * Returns -1 when no lesson is open, for example on the category or lesson list.
     */
    public long getCurrentLessonId() {
        return lesson != null ? lesson.getLessonId() : -1;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public boolean isInDeleteMode() {
        return deleteMode;
    }

    /**
     * The ListView restores its own checked row here. That row is then pulled back into the
     * filecard range.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        ensureValidCheckedItemPosition();
    }

    /**
     * Re-checks a filecard row from the current checked row. If nothing is checked or the row lies
     * above the filecards, the first card is chosen; past the last loaded card, the last card;
     * otherwise the same card again. With offset 3 and 20 cards: row 1 gives select(0) (row 3),
     * row 30 gives select(19), and row 8 gives select(5). Nothing happens when no filecards are
     * loaded.
     */
    private void ensureValidCheckedItemPosition() {
        int position = mListView.getCheckedItemPosition();
        if (filecards.size() > 0) {
            if (position == -1 || filecardOffset > position) {
                select(0);
            } else {
                if (position > filecardOffset + filecards.size() - 1) {
                    select(filecards.size() - 1);
                } else {
                    select(position - filecardOffset);
                }
            }
        }
    }

    /**
     * Returns null while no filecards are listed (offset -1). Otherwise the checked row is clamped
     * to between 0 and the row of the last card, the offset is subtracted, and a result outside the
     * card range falls back to the first or last card. With offset 3 and 20 cards, row 5 gives card 2
     * and row 1 gives card 0.
     */
    public BYFilecard getFilecard() {
        if (filecardOffset <= -1) {
            return null;
        }
        int selection = mListView.getCheckedItemPosition();
        if(selection >= filecardOffset + filecards.size()) {
            selection = filecardOffset + filecards.size() - 1;
        } else if (selection < 0) {
            selection = 0;
        }
        int position = selection - filecardOffset;

        if (position < 0) {
            return filecards.get(0);
        } else if (position >= filecards.size()) {
            return filecards.get(filecards.size() - 1);
        }

        return filecards.get(selection - filecardOffset);
    }

    /**
     * position is a filecard index, not a list row. The method checks the matching adapter row and
     * is ignored when no filecards are listed or delete mode is on.
     */
    public void select(int position) {
        if (filecardOffset == -1 || deleteMode) {
            return;
        }

        // make sure enough filecards are loaded for the requested position
        if (filecards.size() < position) {
            // Loads the shortfall plus 10 spare cards. With 20 loaded and position 35, it loads 25
            // more, which brings the list to 45 if the lesson has them.
            loadMoreContent(position - filecards.size() + 10);
        }

        // The cards are the last rows, so a row index past the last card is clamped to the row of
        // the last card.
        int rowCount = filecardOffset + filecards.size();
        if (position + filecardOffset >= rowCount) {
            checkItem(rowCount - 1);
        } else {
            checkItem(position + filecardOffset);
        }
    }

    /**
     * Checks item in list and scrolls near it
     * @param position position of item (in total)
     */
    private void checkItem(int position) {
        // Only changes the checked state when it differs, which avoids a redundant checked-state
        // update on every reselect.
        if (mListView.getCheckedItemPosition() != position) {
            mListView.setItemChecked(position, true);
        }

        // For rows 0 to 2 the scroll target is negative. Any exception from scrolling is logged
        // and ignored, so a failed scroll never undoes the check made above.
        try {
            mListView.setSelection(position - SCROLL_OFFSET);
        } catch (Exception e) {
            Log.d(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Builds a top-level instance with no category or lesson, which shows the category list.
     */
    public static BYListFragment newInstance() {
        return newInstance(null, null);
    }

    /**
     * Only a category gives its lesson list; a category and a lesson give the lesson's sub-lessons
     * and filecards. Both values travel as Serializable arguments.
     */
    public static BYListFragment newInstance(BYCategory category, BYLesson lesson) {
        BYListFragment fragment = new BYListFragment();

        Bundle args = new Bundle();
        args.putSerializable(INTENT_PAYLOAD_CATEGORY, category);
        args.putSerializable(INTENT_PAYLOAD_LESSON, lesson);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Both casts are required. A host that is not an Activity implementing the callback fails here
     * rather than later.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mCallback = (BYListFragmentCallback) context;
        activity = (Activity) context;
    }

    /**
     * Delete mode and the marked rows are restored in onCreateView. Category and lesson are also
     * stored, but onCreateView takes them from the arguments.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(INTENT_PAYLOAD_CATEGORY, category);
        outState.putSerializable(INTENT_PAYLOAD_LESSON, lesson);
        outState.putSerializable(INTENT_CHECKED_ITEMS, checkedItems);

        outState.putBoolean(INTENT_DELETE_MODE, deleteMode);
    }

    /**
     * Rebuilds the list every time the fragment becomes visible, so changes made in other
     * activities appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        reloadDataAndUpdateUi();
    }

    /**
     * Descends while a level holds exactly one lesson. Each step makes that single lesson current
     * and loads its children, and the descent stops at zero or several. Example: a category with
     * one lesson A, where A has one sub-lesson B and B has three sub-lessons, leaves lesson set to
     * B.
     */
    private void jumpIntoLessonsRecursivly(List<BYLesson> jumpList, BYCategory currentCategory) {
        if (jumpList.size() == 1) {
            lesson = jumpList.get(0);
            List<BYLesson> nextList = MeltaVex2.dataManager().getLessonDAO().loadLessons(jumpList.get(0), true);
            jumpIntoLessonsRecursivly(nextList, currentCategory);
        }
    }

    /**
     * Rebuilds the adapter in a fixed order: the create row and categories at top level; the
     * create row, a spacer and lessons inside a category; then the create row and filecards inside
     * a lesson. Afterwards it reapplies marked rows, revalidates the checked card, computes the
     * depth, refreshes the menu and FAB, and selects the first card. The adapter must already
     * exist, so onCreateView creates it before the first call.
     */
    public void reloadDataAndUpdateUi() {
        learnMethodId = MeltaVex2.dataManager().getSettingsDAO()
                .loadIntegerValue("current_learnengine");

        // Categories are loaded on every reload, even when a category is open. The tour helper
        // onClickOnFirstCategory reads this list.
        categories = MeltaVex2.dataManager().getCategoryDAO().loadCategories(true);
        // Reset so that a level without filecards reports none. It is set again only after the
        // rows before the filecards have been added.
        filecardOffset = -1;
        // jump into the first commercial category if configured
        if (BuildConfig.JUMP_INTO_COMMERCIALCATEGORIE && category == null) {
            List<BYCategory> mCategoryList = MeltaVex2.dataManager().getCategoryDAO().loadCategories(true);
            for (BYCategory listCategory : mCategoryList) {
                if (listCategory.isCommercialCategory()) {
                    Log.d(TAG, "CommercialCategory found: " + listCategory.getName());
                    category = listCategory;
                    break;
                }
            }
        }

        // With a category but no lesson, auto-descends through chains of single lessons when the
        // build enables it.
        if (BuildConfig.JUMP_INTO_LESSON && category != null && lesson == null) {
            List<BYLesson> nextList = MeltaVex2.dataManager().getLessonDAO().loadLessons(category, true);
            jumpIntoLessonsRecursivly(nextList, category);
        }

        // An open lesson lists its sub-lessons, including media lessons, plus the first page of
        // filecards. An open category lists only its lessons.
        if (lesson != null) {
            lessons = MeltaVex2.dataManager().getLessonDAO().loadLessonsAndMediaLessons(lesson, true);
            filecards = MeltaVex2.dataManager().getFilecardDAO().loadFilecards(lesson, DEFAULT_FILECARD_LOAD_COUNT, 0);
        } else if (category != null) {
            lessons = MeltaVex2.dataManager().getLessonDAO().loadLessons(category, true);
        }

        // set correct title for current action bar
        if (lesson != null) {
            activity.setTitle(lesson.getDisplayName());
        } else if (category != null) {
            activity.setTitle(category.getName());
        } else {
            activity.setTitle(activity.getString(R.string.title_activity_categories));
        }

        // Clears every previous row, so each reload starts from an empty adapter.
        mListViewAdapter.removeAllObjects();

        // Becomes 1 when the bundleapp_iap_hashcode string resource is not empty and the
        // productShared preference is not set. The flag suppresses the spacer row below.
        int isCommercialAppWithIAP = 0;
        if(!StringUtils.isEmpty(getString(R.string.bundleapp_iap_hashcode))) {
            SharedPreferences prefs = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);
            if(!prefs.getBoolean("productShared", false)) {
                isCommercialAppWithIAP = 1;

                BYIAPlistitem iapListitem = new BYIAPlistitem(getActivity());
                mListViewAdapter.addObject(iapListitem);
            }
        }

        // add new cards/lessons/categories entries to list
        if (category == null) {
            // The "new category" row appears only without the FAB and when content creation is
            // enabled.
            if(!FAB_IS_ENABLED && MeltaVex2.ENABLE_CREATE_CONTENT) {
                BYNewCategoryListItem newCategory = new BYNewCategoryListItem(getActivity());
                mListViewAdapter.addObject(newCategory);
            }

            for (BYCategory category : categories) {
                // Exam categories are listed only when they contain at least one lesson. Other
                // categories are always listed.
                if (!category.isExamCategory() || !MeltaVex2.dataManager().getLessonDAO().loadLessons(category, false).isEmpty()) {
                    mListViewAdapter.addObject(new BYCategoryListItem(category));
                }
            }
        }

        if (category != null) {
            // Commercial and exam categories never get a "new lesson" row.
            if (!category.isCommercialCategory() && !FAB_IS_ENABLED && !getCategory().isExamCategory()
                    && MeltaVex2.ENABLE_CREATE_CONTENT) {
                BYNewLessonListItem newLesson = new BYNewLessonListItem(getActivity());
                mListViewAdapter.addObject(newLesson);
            }
            // The spacer row is added only when lessons exist and the flag above is 0.
            if (lessons.size() > 0 && isCommercialAppWithIAP == 0) {
                mListViewAdapter.addObject(new BYEmptyListItem());
            }

            // Loaded for the current category and learn method. Every lesson row receives it.
            learnSelection = MeltaVex2.dataManager().getLearnSelectionDAO()
                    .loadLearnSelection(category, learnMethodId);

            for (BYLesson lesson : lessons) {
                BYLessonsListItem listItemLessons = new BYLessonsListItem(lesson, category,
                        learnSelection, getActivity());
                mListViewAdapter.addObject(listItemLessons);
            }
        }
        if (lesson != null) {
            // Reads category without a null check, so a lesson is only expected together with its
            // category.
            if (!category.isCommercialCategory() && !FAB_IS_ENABLED && !getCategory().isExamCategory()
                    && MeltaVex2.ENABLE_CREATE_CONTENT) {
                BYNewFilecardListItem newFilecard = new BYNewFilecardListItem(
                        getActivity());
                mListViewAdapter.addObject(newFilecard);
            }
            // The offset equals the number of rows already added. Example: a "new lesson" row, a
            // spacer, 3 lessons and a "new filecard" row give offset 6, so card 0 is row 6.
            if (filecards.size() > 0) {
                filecardOffset = mListViewAdapter.getCount();
            }
            for (BYFilecard filecard : filecards) {
                BYFilecardListItem listItem = new BYFilecardListItem(filecard);
                mListViewAdapter.addObject(listItem);
            }
            // Records the open lesson id in the shared list state.
            MeltaVex2.listActivityState().setLessonId(lesson.getLessonId());
        }
        // Reapplies marks restored from saved state, so delete mode survives rotation.
        if (!checkedItems.isEmpty()) {
            mListViewAdapter.setSelection(checkedItems);
        }

        ensureValidCheckedItemPosition();

        // The depth is the number of parents of the current lesson. updateFabButton and
        // startLearning compare it with the configured minimum.
        currentLevel = MeltaVex2.dataManager().getLessonDAO().loadParents(lesson).size();

        // redraws options menu
        getActivity().invalidateOptionsMenu();
        // reset the filecard changed state
        MeltaVex2.listActivityState().setFilecardChanged(false);
        // Must run after currentLevel is computed, because the FAB visibility depends on it.
        updateFabButton();

        // selects first entry in list
        select(0);
    }

    /**
     * Creates the adapter first, because reloadDataAndUpdateUi writes into it. It then reads
     * category and lesson from the arguments, restores delete state, wires the listeners, builds
     * the list, and posts the tour decision to run after layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListViewAdapter = new BYAbstractListViewAdapter(getActivity());

        category = (BYCategory) getArguments().getSerializable(INTENT_PAYLOAD_CATEGORY);
        lesson = (BYLesson) getArguments().getSerializable(INTENT_PAYLOAD_LESSON);

        rootView = inflater.inflate(R.layout.list_fragment, container, false);

        setHasOptionsMenu(true);

        mListView = rootView.findViewById(R.id.list);
        mListView.setAdapter(mListViewAdapter);

        // Restored delete mode reopens the action mode immediately. That sets the adapter to
        // delete mode and the list to multiple choice before the first reload.
        if (savedInstanceState != null) {
            deleteMode = savedInstanceState.getBoolean(INTENT_DELETE_MODE);
            checkedItems = (HashMap<Integer, Boolean>) savedInstanceState
                    .getSerializable(INTENT_CHECKED_ITEMS);

            if (deleteMode) {
                startActionMode();
            }
        }

        // show proper empty info view if category or lesson is selected
        if (lesson == null) {
            // Chooses which empty-state view the ListView shows when the adapter has no rows.
            mListView.setEmptyView(rootView.findViewById(R.id.empty_category));
        } else {
            mListView.setEmptyView(rootView.findViewById(R.id.empty_lesson));
        }

        mListView.setOnItemClickListener(this);
        // Long clicks are handled by the adapter itself.
        mListView.setOnItemLongClickListener(mListViewAdapter);

        fabStartLearning = rootView.findViewById(R.id.fab_start_learning);

        // load more filecards while scrolling
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int scrollRange, int visibleItem, int totalItem) {
                // load more content from database
                if ((scrollRange + visibleItem) > (lessons.size() + filecards.size() - 5)) {
                    loadMoreContent();
                }

                // remember first visible item while the fab is in use
                if (FAB_IS_ENABLED && !deleteMode
                        && !(category != null && (category.isCommercialCategory() || category.isExamCategory()))) {
                    previousVisibleItem = scrollRange;
                }
            }
        });

        // The first build of the list, made here so the tour logic posted below sees it. onResume
        // rebuilds it again.
        reloadDataAndUpdateUi();

        // Posting defers the tour choice until after the container's current layout pass, by which
        // point reloadDataAndUpdateUi has already set the FAB visibility.
        container.post(new Runnable() {
                           @Override
                           public void run() {
                               SharedPreferences prefs = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);

                               // Takes the IHK tour branch only when the build enables it, that
                               // tour is not done, and the initial sync succeeded. The tour starts
                               // if the FAB is visible. Otherwise the first lesson opens, provided
                               // lessons exist and IHK_TOUR_FIRST_TIME is stored as false. In
                               // every other case the regular list tutorial is tried.
                               if (BuildConfig.SHOW_IHK_TOUR && !prefs.getBoolean("ihkTourDone", false) && prefs.getBoolean("initialSyncSucceeded", false)) {
                                   if (fabStartLearning.getVisibility() == View.VISIBLE) {
                                       BYTourGuide.getInstance().startIHKTour(activity);
                                   } else {
                                       if (!lessons.isEmpty() && !prefs.getBoolean("IHK_TOUR_FIRST_TIME", true)) {
                                           onClickOnFirstLesson();
                                       }
                                   }

                               } else {
                                   startListFragmentTutorial();
                               }
                           }
                       }
        );

        return rootView;
    }

    /**
     * The FAB shows only with a category open, and only when the depth reaches the configured
     * minimum or delete mode is on.
     */
    private void updateFabButton() {
        if (category != null && (currentLevel >= BuildConfig.MINIMUM_LEARNSELECTION_LEVEL || deleteMode)) {
            fabStartLearning.setVisibility(View.VISIBLE);
        } else {
            fabStartLearning.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter switches to delete mode, the single-choice check is cleared, and then the list
     * becomes multiple choice. Clearing first keeps the current checked row from turning into a
     * delete mark. onCreateActionMode fills the contextual bar.
     */
    public void startActionMode() {
        mListViewAdapter.setDelete(true);
        mListView.setItemChecked(mListView.getCheckedItemPosition(), false);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // Start the CAB using the ActionMode.Callback defined above
        mActionMode = activity.startActionMode(this);
    }

    /**
     * Items are looked up with findItem, not inflated here, so the menu must already contain them.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem shareItem = menu.findItem(R.id.menu_catalog_lesson_share);
        shareItem.setIcon(R.drawable.ic_action_share);

        // Sharing is hidden at category level and inside commercial or exam categories.
        if (getLesson() == null || getCategory().isCommercialCategory() || getCategory().isExamCategory()) {
            shareItem.setVisible(false);
        }

        // Edit and delete are shown at top level and inside ordinary categories. "Add category"
        // appears only at top level, "add lesson" inside a category, and "add card" inside a
        // lesson.
        if (MeltaVex2.ENABLE_CREATE_CONTENT) {
            MenuItem editItem = menu.findItem(R.id.menu_edit_menu);
            MenuItem deleteItem = menu.findItem(R.id.menu_catalog_delete);

            MenuItem addCategoryItem = menu.findItem(R.id.menu_catalog_create_category);
            MenuItem addLessonItem = menu.findItem(R.id.menu_catalog_lesson_create_lesson);
            MenuItem addCardItem = menu.findItem(R.id.menu_lesson_create_filecard);

            if (category == null) {
                editItem.setVisible(true);
                deleteItem.setVisible(true);
                addCategoryItem.setVisible(true);
            } else {
                if (!category.isCommercialCategory() && !category.isExamCategory()) {
                    editItem.setVisible(true);
                    deleteItem.setVisible(true);
                    addLessonItem.setVisible(true);

                    if (lesson != null) {
                        addCardItem.setVisible(true);
                    }
                }
            }

            // Delete is hidden when the adapter has no rows.
            if (mListViewAdapter.getCount() == 0) {
                deleteItem.setVisible(false);
            }
        }

        // Share menu
        mShareActionProvider = new ShareActionProvider(getActivity()) {
            @Override
            public void onPrepareSubMenu(SubMenu subMenu) {
                if (!hasLessonCloudID()) {
                    return;
                }
                Intent shareIntent = shareLessonIntent();
                String sharingContent = getSharingContent();
                if (!sharingContent.equals("")) {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, sharingContent);
                    mShareActionProvider.setShareIntent(shareIntent);
                    super.onPrepareSubMenu(subMenu);
                }
            }

            @Override
            public View onCreateActionView() {
                return null;
            }
        };
        MenuItemCompat.setActionProvider(shareItem, mShareActionProvider);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * In normal mode the row type decides whether a category, lesson or filecard is opened. In
     * delete mode the row's mark is toggled instead.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int index, long id) {
        final BYAbstractListItem item = mListViewAdapter.getItem(index);
        if (!deleteMode) {
            if (item instanceof BYCategoryListItem) {
                mCallback.onCategoryOrLessonClicked(((BYCategoryListItem) item).getCategory(), null);
            } else if (item instanceof BYLessonsListItem) {
                BYLessonsListItem mListItem = (BYLessonsListItem) item;
                // Multimedia lessons are not opened here. Other lessons are treated as
                // BYLessonCatalog.
                if (!mListItem.getLesson().isMultimedia()) {
                    BYLessonCatalog lessonCatalog = (BYLessonCatalog) mListItem.getLesson();
                    // A top-level lesson of an exam category with no sub-lessons shows the
                    // invitation dialog instead of opening.
                    if (mListItem.getParentCategory().isExamCategory() && lessonCatalog.getNumberOfSubLessons() == 0 && lessonCatalog.getSuperLessonId() == 0) {
                        alertToAcceptInvitation();
                    } else {
                        mCallback.onCategoryOrLessonClicked(mListItem.getParentCategory(), mListItem.getLesson());
                    }
                }
            } else if (item instanceof BYFilecardListItem) {
                // filecard offset indicates where single filecards are listed. in order to
                // calculate correct filecard index we have to substract offset from the index
                MeltaVex2.listActivityState().setSelectedFilecardIndex(index - filecardOffset);
                // Converts the row to a filecard index. With offset 6, row 8 opens card 2.
                mCallback.onFilecardClicked(filecards.get(index - filecardOffset));
            }
            // Clickable rows, such as the create rows, also run their own click handler after the
            // routing above.
            if (item.isClickable()) {
                item.onClick();
            }
        } else { //Delete mode...
            if (item instanceof BYCategoryListItem) {
                //User marked category to be deleted
                BYCategory category = ((BYCategoryListItem) item).getCategory();
                // Commercial and exam categories cannot be marked for deletion. A toast explains
                // this instead.
                if (category.isCommercialCategory() || category.isExamCategory()) {
                    Toast.makeText(getContext(), getResources().getString(R.string.error_select_item), Toast.LENGTH_SHORT).show();
                } else {
                    toggleSelection(view, index);
                }
            } else {
                //User marked lesson or filecard to be deleted
                toggleSelection(view, index);
            }
        }
    }

    /**
     * The subtitle shows the number of marked rows, which is non-zero when delete mode was
     * restored with marks.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.setTitle(R.string.delete);

        mode.setSubtitle(String.format("%d %s", checkedItems.size(),
                getString(R.string.selected)));
        // Inflate menu resource file.
        mode.getMenuInflater().inflate(R.menu.menu_catalog_delete, menu);
        // Return true so that the action mode is shown
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        //items have been selected
        mode.setSubtitle(String.format("%d %s", checkedItems.size(),
                getString(R.string.selected)));
        return true;
    }

    /**
     * Only the delete item is handled. Returning false for others leaves them to other handlers.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_catalog_delete:
                deleteListItems();
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    /**
     * Delete sets the flag before starting the action mode, so select() and onItemClick already
     * behave as delete mode.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_catalog_create_category:
                mCallback.onAddNewCategoryClicked();
                break;
            case R.id.menu_catalog_delete:
                deleteMode = true;
                mCallback.onDisableNavMenu();
                startActionMode();
                break;
            case R.id.menu_catalog_lesson_create_lesson:
                mCallback.onAddNewLessonClicked();
                break;
            case R.id.menu_lesson_create_filecard:
                addNewFilecard();
                break;
        }

        // Always defers to the superclass for the return value, even for the items handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Restores single choice and clears the delete flag, the marks and the adapter. It then
     * re-enables navigation and rebuilds the list, so row positions are valid again.
     */
    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListViewAdapter.setDelete(false);
        deleteMode = false;

        mActionMode = null;
        checkedItems.clear();
        mListViewAdapter.removeAllObjects();
        mListViewAdapter.unselectAll();

        mCallback.onAllowNavMenu();
        ensureValidCheckedItemPosition();
        reloadDataAndUpdateUi();
    }

    /**
     * index is an adapter row. The adapter selection and the checkedItems key are toggled
     * together, so both always agree.
     */
    public void toggleSelection(View view, int index) {
        mListViewAdapter.setSelected(index);
        mListViewAdapter.setItemColor(view, index);
        if (checkedItems.containsKey(index)) {
            checkedItems.remove(index);
        } else {
            checkedItems.put(index, true);
        }
        if (mActionMode != null) {
            mActionMode.invalidate();
        }
    }

    /**
     * Needs an open lesson. Its id is passed to the filecard form under "parentLesson".
     */
    public void addNewFilecard() {
        Bundle args = new Bundle();

        args.putLong("parentLesson", lesson.getLessonId());
        Intent intent = new Intent(getActivity(), BYFilecardWebviewFormActivity.class);
        intent.putExtras(args);
        startActivity(intent);
    }

    /**
     * Creates a new lesson
     *
     * @param lessonName
     */
    public void addLesson(String lessonName) {
        // Requires an open category. The new lesson gets order id 0 after the sibling order ids
        // are raised. With a lesson open it becomes a sub-lesson of it; otherwise it is top-level
        // in the category with super lesson id 0. Failures while raising order ids are rethrown
        // unchecked, while a failed save only shows an error dialog.
        BYCategory mCategory = this.category;
        BYLesson mLesson = this.lesson;

        BYLesson lesson = new BYLesson();
        lesson.setName(lessonName);

        lesson.setCategoryId(mCategory.getCategoryId());
        // Cloud ids are copied only when the parent has one.
        if (mCategory.getCloudId() != null) {
            lesson.setCategoryCloudId(mCategory.getCloudId());
        }
        lesson.setChanged(true);
        lesson.setDeleted(false);
        lesson.setLastModified(System.currentTimeMillis());
        lesson.setOrderId(0);

        if (mLesson != null) {
            try {
                MeltaVex2.dataManager().getLessonDAO().increaseAllOrderIDBy(this.lesson);
                lesson.setSuperLessonId(mLesson.getLessonId());
                if (mLesson.getCloudId() != null) {
                    lesson.setSuperLessonCloudId(mLesson.getCloudId());
                }
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        } else {
            try {
                MeltaVex2.dataManager().getLessonDAO().increaseAllOrderIDBy(category);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            lesson.setSuperLessonId(0L);
        }

        try {
            MeltaVex2.dataManager().getLessonDAO().saveLesson(lesson);
        } catch (Exception e) {
            BYDialogCreator.getInstance(getActivity()).createErrorWhileSaving();
        }
    }

    /**
     * Without a category, global statistics open. Otherwise the overview and prospect sources are
     * scoped to the lesson, if open, or else to the category, while success and diligence are
     * never scoped.
     */
    public void showStatistics(View view) {
        if (category == null) {
            startStatisticsActivity(getActivity());
            return;
        }

        BYStatisticsOverviewDataSource overview;
        BYStatisticsSuccessDataSource success;
        BYStatisticsDiligenceDataSource diligence;
        BYStatisticsProspectDataSource prospect;

        if (lesson == null) {
            overview = BYStatisticsOverviewDataSource
                    .createStatisticsDataSource(activity, getLearnMethodId(), category);
            success = BYStatisticsSuccessDataSource
                    .createStatisticsDataSource(activity, getLearnMethodId());

            diligence = BYStatisticsDiligenceDataSource
                    .createStatisticsDataSource(activity, getLearnMethodId());
            prospect = BYStatisticsProspectDataSource
                    .createStatisticsDataSource(activity, getLearnMethodId(), category, null);
        } else {
            overview = BYStatisticsOverviewDataSource.createStatisticsDataSource(activity, getLearnMethodId(), lesson);
            success = BYStatisticsSuccessDataSource.createStatisticsDataSource(activity, getLearnMethodId());

            diligence = BYStatisticsDiligenceDataSource.createStatisticsDataSource(activity, getLearnMethodId());
            prospect = BYStatisticsProspectDataSource.createStatisticsDataSource(activity, getLearnMethodId(), null,
                    lesson);
        }

        // Filling Intent datasource & start Statistics Activity
        Intent instantiateStatisticsActivityIntent = new Intent(getActivity(), BYStatisticsActivity.class);
        instantiateStatisticsActivityIntent.putExtra("OVERVIEW_DATASOURCE", overview);
        instantiateStatisticsActivityIntent.putExtra("SUCCESS_DATASOURCE", success);

        instantiateStatisticsActivityIntent.putExtra("DILIGENCE_DATASOURCE", diligence);
        instantiateStatisticsActivityIntent.putExtra("PROSPECT_DATASOURCE", prospect);

        startActivity(instantiateStatisticsActivityIntent);
    }

    /**
     * All four data sources are unscoped, and the statistics activity is started from the given
     * activity.
     */
    public void startStatisticsActivity(Activity activity) {
        BYStatisticsOverviewDataSource overview = BYStatisticsOverviewDataSource
                .createStatisticsDataSource(activity, getLearnMethodId());
        BYStatisticsSuccessDataSource success = BYStatisticsSuccessDataSource
                .createStatisticsDataSource(activity, getLearnMethodId());

        BYStatisticsDiligenceDataSource diligence = BYStatisticsDiligenceDataSource
                .createStatisticsDataSource(activity, getLearnMethodId());
        BYStatisticsProspectDataSource prospect = BYStatisticsProspectDataSource
                .createStatisticsDataSource(activity, getLearnMethodId(), null, null);

        // Filling Intent datasource & start Statistics Activity
        Intent instantiateStatisticsActivityIntent = new Intent(activity, BYStatisticsActivity.class);

        instantiateStatisticsActivityIntent.putExtra("OVERVIEW_DATASOURCE", overview);
        instantiateStatisticsActivityIntent.putExtra("SUCCESS_DATASOURCE", success);

        instantiateStatisticsActivityIntent.putExtra("DILIGENCE_DATASOURCE", diligence);
        instantiateStatisticsActivityIntent.putExtra("PROSPECT_DATASOURCE", prospect);

        activity.startActivity(instantiateStatisticsActivityIntent);
    }

    public int getLearnMethodId() {
        return learnMethodId;
    }

    /**
     * The chain of checks is: an open category deep enough, a non-empty learn selection, and a
     * non-zero card count from the controller. For learn method 0 there must also be at least the
     * minimum card count from resources. Example: minimum 10, 6 cards and method 0 show the
     * not-enough-cards dialog. Each failed check shows its own dialog.
     */
    public void startLearning() {
        if (category != null && currentLevel >= BuildConfig.MINIMUM_LEARNSELECTION_LEVEL) {
            if (learnSelection != null && !learnSelection.getLessonIds().isEmpty()) {
                BYLearnController mLearnController = BYLearnController.getInstance();
                mLearnController.initLearnController(category, learnMethodId, lesson);
                if (mLearnController.getInitialNumberOfFilecards() != 0) {
                    int minimumCards = MeltaVex2.applicationContext.getResources().getInteger(
                            R.integer.default_learnmethod_random_filecards_per_session_minimum);
                    if (learnMethodId == 0 && mLearnController.getInitialNumberOfFilecards() < minimumCards) {
                        BYDialogCreator.getInstance(getActivity()).createNotEnoughCardsToLearnDialog();
                        return;
                    }
                    Intent learningIntent = new Intent(getActivity(), BYLearningActivity.class);
                    startActivity(learningIntent);
                } else if (mLearnController.isLongTermMemoryMode()) {
                    BYDialogCreator.getInstance(getActivity()).createNothingToLearnDialog();
                } else {
                    BYDialogCreator.getInstance(getActivity()).createNoCardsInLessonDialog();
                }
            } else {
                BYDialogCreator.getInstance(getActivity()).createNoLearnSelection();
            }
        } else {
            BYDialogCreator.getInstance(getActivity()).createSelectLessonDialog();
        }
    }

    /**
     * Sharing needs the lesson, every filecard in it, and every sub-lesson, checked recursively,
     * to have a positive cloud id and no changed flag. The first failure returns false.
     */
    public static boolean isAllowedToShare(BYLesson lesson) {
        if (lesson.getCloudId() == null || lesson.getCloudId() <= 0 || lesson.isChanged()) {
            return false;
        }

        List<BYFilecard> filecards = MeltaVex2.dataManager().getFilecardDAO().loadFilecards(lesson);
        for (int i = 0; i < filecards.size(); ++i) {
            BYFilecard card = filecards.get(i);
            if (card.getCloudId() == null || card.getCloudId() <= 0 || card.isChanged()) {
                return false;
            }
        }
        List<BYLesson> lessons = MeltaVex2.dataManager().getLessonDAO().loadLessons(lesson, false);
        for (int i = 0; i < lessons.size(); ++i) {
            if (!isAllowedToShare(lessons.get(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Reloads the lesson from the database, replacing the field, so that the changed flags are
     * current. When sharing is not allowed, the sync-before-share dialog is shown.
     */
    public boolean hasLessonCloudID() {
        lesson = MeltaVex2.dataManager().getLessonDAO().loadLessonForId(lesson.getLessonId());

        boolean isAllowed = isAllowedToShare(lesson);
        if (!isAllowed) {
            BYDialogCreator.getInstance(getActivity()).syncBeforShare();
        }

        return isAllowed;
    }

    /**
     * Requests a sharing token for the lesson's cloud id on a background task, then waits for it
     * with task.get(). It fills %1 of the share text with the lesson name and %2 with the token.
     * On any failure it logs, shows a dialog chosen by the exception's cause and returns an empty
     * string.
     */
    public String getSharingContent() {
        String sharingContent = "";
        try {
            Task task = TaskFactory.startNew(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    BYRESTConnector mRestConnector = BYRESTConnector.getInstance(getActivity());
                    mRestConnector.setDefaultUser(MeltaVex2.dataManager().getUserDAO().loadUser());
                    String sharingToken = (String) mRestConnector.requestResource(
                            "/Sharing/createLessonSharingToken/%1".replace("%1", "" + lesson.getCloudId()), null, null,
                            false);
                    return sharingToken;
                }
            });

            sharingContent = getResources().getString(R.string.sync_share_lesson).replace("%1", lesson.getDisplayName())
                    .replace("%2", (String) task.get() + "\n\n");
        } catch (Exception e) {
            BYLogger.log(getClass().getName(), BYLogSettings.Module.CLOUD, BYLogSettings.Level.e,
                    "Couldn't share Lesson Resource " + ExceptionUtils.getStackTrace(e));
            // An HTTP cause is matched on its message: one containing "400" gets the bug report
            // dialog, one containing "DELETED_LESSON" gets the deleted-lesson dialog, and other
            // messages get none.
            if (e.getCause() instanceof HttpException) {
                HttpException httpException = (HttpException) e.getCause();
                if (httpException.getMessage().contains("400")) {
                    BYDialogCreator.getInstance(getActivity()).createLessonPreviouslySharedBugReport();
                } else if (httpException.getMessage().contains("DELETED_LESSON")) {
                    BYDialogCreator.getInstance(getActivity()).createLessonDeletedCannotShareDialog();
                }
            } else if (e.getCause() instanceof BYSharingException) {
                BYDialogCreator.getInstance(getActivity()).createLessonCannotBeSharedNotSynchronizedDialog();
            } else if (e.getCause() instanceof SocketException || e.getCause() instanceof UnknownHostException) {
                BYDialogCreator.getInstance(getActivity()).createNoInternetConnectionAvailable();
            } else {
                BYDialogCreator.getInstance(getActivity()).createUnexpectedExceptionBugReport();
            }
        }

        return sharingContent;
    }

    /**
     * Fetches the next page using filecards.size() as the start offset. Each card is appended to
     * both the list and the adapter so that filecardOffset arithmetic stays aligned. Does nothing
     * when no lesson is open.
     */
    public void loadMoreContent(int numberOfFilecardsToLoad) {
        if (lesson != null) {
            List<BYFilecard> moreFilecards = MeltaVex2.dataManager().getFilecardDAO().loadFilecards(lesson, numberOfFilecardsToLoad, filecards.size());

            for (final BYFilecard filecard : moreFilecards) {
                filecards.add(filecard);
                mListViewAdapter.addObject(new BYFilecardListItem(filecard));
            }
        }
    }

    public void loadMoreContent() {
        loadMoreContent(DEFAULT_FILECARD_LOAD_COUNT);
    }

    /**
     * Builds a plain-text ACTION_SEND intent. The share provider adds the text later.
     */
    private static Intent shareLessonIntent() {
        Intent mIntent = new Intent();
        mIntent.setAction(Intent.ACTION_SEND);
        mIntent.setType("text/plain");
        Intent.createChooser(mIntent, "");
        return mIntent;
    }

    /**
     * Opens the first category that is neither commercial nor exam. If there is none, or the list
     * is empty, the tour is finished instead.
     */
    public void onClickOnFirstCategory() {
        if (!categories.isEmpty()){
            boolean foundFirstCategory = false;
            for (BYCategory category : categories) {
                if (!category.isCommercialCategory() && !category.isExamCategory()) {
                    foundFirstCategory = true;
                    mCallback.onCategoryOrLessonClicked(category, null);
                    break;
                }
            }

            if(!foundFirstCategory) {
                BYTourGuide.getInstance().finishTour(activity);
            }
        } else {
            BYTourGuide.getInstance().finishTour(activity);
        }
    }

    /**
     * The first lesson that is not multimedia is passed to the callback.
     * Otherwise, or when the list is empty, the tour is finished.
     */
    public void onClickOnFirstLesson() {
        if (!lessons.isEmpty()){
            boolean foundFirstLesson = false;
            for (BYLesson lesson : lessons) {
                if (!lesson.isMultimedia()) {
                    foundFirstLesson = true;
                    mCallback.onCategoryOrLessonClicked(category, lesson);
                    break;
                }
            }

            if(!foundFirstLesson) {
                BYTourGuide.getInstance().finishTour(activity);
            }
        } else {
            BYTourGuide.getInstance().finishTour(activity);
        }
    }

    /**
     * The first card that is not a cloze card is passed to the callback.
     * Otherwise, or when the list is empty, the tour is finished.
     */
    public void onClickOnFirstFilecard() {
        if (!filecards.isEmpty()){
            boolean foundFirstFilecard = false;
            for (BYFilecard filecard : filecards) {
                if (!(filecard instanceof BYFilecardCloze)) {
                    foundFirstFilecard = true;
                    mCallback.onFilecardClicked(filecard);
                    break;
                }
            }

            if (!foundFirstFilecard) {
                BYTourGuide.getInstance().finishTour(activity);
            }
        } else {
            BYTourGuide.getInstance().finishTour(activity);
        }
    }

    /**
     * Only asks for confirmation. The dialog receives a Callable that calls onDeleteClicked, and
     * nothing happens when no rows are marked.
     */
    public void deleteListItems() {
        if(!checkedItems.isEmpty()) {
            Callable<Void> commonAfterDelete = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    mCallback.onDeleteClicked();
                    return null;
                }
            };
            BYDialogCreator.getInstance(getActivity()).createRemoveAllSelectedItems(commonAfterDelete);
        }
    }

    /**
     * Deletes by row type, looking up each marked position in the current ListView. The marks must
     * therefore still match the rows, which holds until onDestroyActionMode clears them and
     * rebuilds. Rows of other types are skipped.
     */
    public void deleteItems() {
        if (!checkedItems.isEmpty()) {
            BYCategoryDAO categoryController = MeltaVex2.dataManager().getCategoryDAO();
            BYLessonDAO lessonController = MeltaVex2.dataManager().getLessonDAO();
            BYFilecardDAO filecardController = MeltaVex2.dataManager().getFilecardDAO();

            Set<Integer> positions = checkedItems.keySet();
            for (int position : positions) {
                BYAbstractListItem item = (BYAbstractListItem) mListView.getItemAtPosition(position);
                if (item instanceof BYCategoryListItem) {
                    categoryController.deleteCategory(((BYCategoryListItem) item)
                            .getCategory());
                } else if (item instanceof BYLessonsListItem) {
                    lessonController.deleteLesson(((BYLessonsListItem) item)
                            .getLesson());
                } else if (item instanceof BYFilecardListItem) {
                    filecardController.deleteFilecard(((BYFilecardListItem) item)
                            .getFilecard());
                }
            }
        }
    }

    /**
     * Start tutorial if user is on category list or lesson list
     */
    void startListFragmentTutorial() {
        // introTourRunning defaults to true when the preference is unset, and
        // introTourNewLearnButton defaults to false.
        SharedPreferences prefs = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);
        Boolean introTourRunning = prefs.getBoolean("introTourRunning", true);
        Boolean introTourNewLearnButton = prefs.getBoolean("introTourNewLearnButton", false);

        //Start tutorial only for showcase homescreen
        if (BuildConfig.PIE_CHART_HOME_SCREEN && BuildConfig.SHOW_INTRO_TOUR && introTourRunning) {

            // The tour is chosen by level: the category list, the lesson list, or the filecard
            // list.
            if (category == null && lesson == null) { // User on category screen
                BYTourGuide.getInstance().startCategorylistTour(activity);
            }
            else if (category != null && lesson == null) { // User on lesson screen
                BYTourGuide.getInstance().startLessonlistTour(activity);
            } else if (lesson != null && category != null) { // User is on filecard screen
                BYTourGuide.getInstance().startFilecardlistTour(activity);
            }
        } else if (BuildConfig.PIE_CHART_HOME_SCREEN && BuildConfig.SHOW_INTRO_TOUR && introTourNewLearnButton) {
            // The new learn-and-edit tour runs only on the lesson list of an ordinary category.
            if (category != null && lesson == null && !category.isCommercialCategory() && !category.isExamCategory()) { // User is on learn/edit screen
                BYTourGuide.getInstance().startNewLearnAndEditTour(activity);
            }
        }
    }

    /**
     * OK only dismisses the dialog. The neutral button opens the URL from the weburl string
     * resource in a browser.
     */
    public void alertToAcceptInvitation() {

        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();

        alertDialog.setTitle(getResources().getString(R.string.confirm_learngroup));
        alertDialog.setMessage(getResources().getString(R.string.confirm_leangroup_dialog_text));

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.button_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.button_to_webversion),

                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String mWebUrl = getResources().getString(R.string.weburl);
                        Intent mWebIntent = new Intent(Intent.ACTION_VIEW);
                        mWebIntent.setData(Uri.parse(mWebUrl));
                        startActivity(mWebIntent);
                    }
                });

        // Button colors are set in the show listener, because AlertDialog buttons exist only once
        // the dialog is shown.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.primary_dark));
                alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.primary_dark));
            }
        });

        alertDialog.show();
    }

}
