/*
 * Lets the user choose which lessons to learn, with one tab per learn method and a category
 * spinner in each tab. Each tab is a fragment whose pager position is its learn method id. The
 * fragment builds a tree of the chosen category's lessons, marks the lessons already in the stored
 * selection, and saves the selection to the database again after every tap. The start button
 * checks the selection and the card counts, then opens the learning screen. The id of the method
 * in use is saved under "current_learnengine", and onResume reads it back to reopen that tab.
 */
package com.meltavex.meltavex2.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.intro.BYTourGuide;
import com.meltavex.meltavex2.logical.learnmethod.BYLearnController;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYLearnSelection;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.persistence.dao.BYCategoryDAO;
import com.meltavex.meltavex2.ui.dialog.BYDialogCreator;
import com.meltavex.meltavex2.ui.list.BYTreeItem;
import com.meltavex.meltavex2.ui.util.CenteredImageSpan;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Activity or view to choose or change the learn selection
 *
 */

public class BYLearnSelectionActivity extends BYAbstractActivity {

    private static final String TAG = "BYLearnSelectionAct";

    // Intent Payload Key
    public static final String LEARN_METHOD_PRE_SELECTION = "Learnmethodpreselection";

    @BindView(R.id.tabs)
    TabLayout mTabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);

        // Having no active cards only shows a dialog, and the dialog's callback closes the
        // activity. The rest of onCreate still runs until that happens.
        if (MeltaVex2.dataManager().getFilecardDAO().loadActiveCardCount() < 1) {
            Callable<Void> finishCallback = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    finish();
                    return null;
                }
            };
            BYDialogCreator.getInstance(this).noCardsInDatabase(finishCallback);
        }

        // The pager must have its adapter before setupWithViewPager, because the tabs and their
        // titles are built from it.
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mSectionsPagerAdapter);
        mTabLayout.setupWithViewPager(viewPager);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null)
            actionBar.setElevation(0f);

        // The tour can only start once the pager and tabs exist, so this call comes last.
        startFileCardSlidePageFragmentTutorial();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from another screen rebuilds this activity from scratch, so every tab reloads
        // categories, trees and counts. The fragment removes the preselection extra from this same
        // intent, so a restart does not apply that category again.
        finish();
        startActivity(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tab position and learn method id match, so saving id 2 in startLearning reopens the
        // third tab here.
        viewPager.setCurrentItem(MeltaVex2.dataManager().getSettingsDAO().loadIntegerValue("current_learnengine"));
    }

    /**
     * Only during the guided tour (introduction)
     * Only if the software was started then for the first time
     */
    void startFileCardSlidePageFragmentTutorial() {

        SharedPreferences settings = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);
        // An unset preference counts as true, so the tour runs on the first launch unless the
        // build flag turns it off.
        boolean introTourRunning = settings.getBoolean("introTourRunning", true);

        if (BuildConfig.SHOW_INTRO_TOUR && introTourRunning) {
            BYTourGuide.getInstance().startLearnSelectionTour(this);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.contentview_learn_selection;
    }

    // ---ViewPager---

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The tab position is passed on as the learn method id, so tab 0 is learn method 0.
            return BYLearnSelectionFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // The number of tabs is the number of entries in the tab title array. Adding a title
            // therefore adds a tab and a learn method id.
            return getResources().getStringArray(R.array.home_tab_titles).length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getResources().getStringArray(R.array.home_tab_titles)[position];
        }
    }

    /**
     * Fragment for every learn method
     */

    public static class BYLearnSelectionFragment extends Fragment {

        /**
         * addPadding indents only nodes whose tree level is from 2 to this value.
         */
        public static final int MAX_INDENTATION_LEVEL = 5;
        /**
         * Indentation in dp. addPadding turns it into pixels for the screen density.
         */
        public static final int PADDING = 20;

        private static final String INTENT_PAYLOAD_LEARNMETHOD_ID = "learnmethod_id";

        @BindView(R.id.treeview_container)
        ViewGroup containerView;
        @BindView(R.id.category_spinner)
        AppCompatSpinner spinner;
        @BindView(R.id.btn_start_learning)
        Button startLearning;

        /**
         * Ids of the selected lessons, kept without duplicates by addOrRemoveLessonId.
         * buildTreeView replaces the list, the clicks change it, and it is what gets saved and
         * counted.
         */
        private List<Long> selectedLessonIds = new ArrayList<>();
        private int currentLevel = 0;
        private int learnMethodId;
        private List<BYCategory> categories;
        private BYCategory category;
        private AndroidTreeView treeView;
        /**
         * Only held in memory. When set, card counts and the learn controller use favourite cards
         * only, and the button text gets the star icon.
         */
        private boolean favouriteModeActivated = false;

        public static BYLearnSelectionFragment newInstance(int position) {
            BYLearnSelectionFragment fragment = new BYLearnSelectionFragment();
            Bundle args = new Bundle();
            args.putInt(INTENT_PAYLOAD_LEARNMETHOD_ID, position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_bylearn_method, container, false);

            ButterKnife.bind(this, rootView);
            setHasOptionsMenu(true);
            // The id is stored with putInt and read through getSerializable, which works because
            // the value comes back as a boxed Integer.
            learnMethodId = (Integer) getArguments().getSerializable(INTENT_PAYLOAD_LEARNMETHOD_ID);
            // Only categories that are not empty are offered, so the spinner positions index this
            // list.
            categories = MeltaVex2.dataManager().getCategoryDAO().loadNotEmptyCategories();
            LearnMethodSpinAdapter adapter = new LearnMethodSpinAdapter(getContext(), R.layout.categories_spinner_item, categories);
            adapter.setDropDownViewResource(R.layout.categories_spinner_item_dropdown);
            spinner.setAdapter(adapter);

            // initializeSpinner must run before the listener is attached, so that choosing the
            // first category does not go through the listener.
            initializeSpinner();
            spinner.setOnItemSelectedListener(new OnSpinnerSelectedListener());

            return rootView;
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.menu_learnselection, menu);
            // The favourite check mark only reflects the fragment's in-memory flag. The two other
            // items reflect stored settings.
            initializeMenuItem(menu.findItem(R.id.menu_favourite), favouriteModeActivated);
            initializeMenuItem(menu.findItem(R.id.menu_always_show_crib),
                    MeltaVex2.dataManager().getSettingsDAO().loadIntegerValue("always_show_crib") == 1);
            /*
            negation because on true=twist question-answer so menu_learning_twisted should not be checked so with false
            */
            initializeMenuItem(menu.findItem(R.id.menu_learning_twisted),
                    MeltaVex2.dataManager().getSettingsDAO().loadIntegerValue("twist_question_answer") == 0);
        }

        private void initializeMenuItem(MenuItem item, boolean checkToggle) {
            item.setChecked(checkToggle);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            // A plain empty action view together with a listener that returns false to expand and
            // collapse keeps the menu open while check marks are toggled.
            item.setActionView(new View(getContext()));
            if (item.getItemId() == R.id.menu_favourite)
                item.setTitle(getSpannableStringFavourite(getString(R.string.favourite_span)));
            item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem menuItem) {
                    return false;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                    return false;
                }
            });
        }

        /**
         * The title must contain an '@'. That one character is replaced by the star drawable, and
         * the text around it stays as it is.
         */
        private SpannableString getSpannableStringFavourite(String title){
            // mutate gives this drawable its own state, so the colour filter does not tint other
            // users of the same icon resource.
            Drawable favouriteIcon = getResources().getDrawable(R.drawable.ic_action_star_filled); //icon

            //needed for multiplying-color to icon
            favouriteIcon.mutate().setColorFilter(getResources().getColor(R.color.learnselectionFavouriteIconOnFavouriteModeActivated),
                    PorterDuff.Mode.MULTIPLY);

            favouriteIcon.setBounds(0, 0, favouriteIcon.getIntrinsicWidth(), favouriteIcon.getIntrinsicHeight());
            CenteredImageSpan centeredImageSpan = new CenteredImageSpan(favouriteIcon);

            int favInTextSelectionIndex = title.indexOf('@'); //finds the index of '@' in the string-ressource

            SpannableString ss = new SpannableString(title);
            ss.setSpan(centeredImageSpan, favInTextSelectionIndex, favInTextSelectionIndex+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return ss;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // The check mark is flipped before the switch, so each branch reads the new state.
            item.setChecked(!item.isChecked());
            switch (item.getItemId()) {
                case R.id.menu_favourite:
                    toggleFavouriteMode();
                    break;
                case R.id.menu_always_show_crib:
                    MeltaVex2.dataManager().getSettingsDAO().saveValue(item.isChecked() ? 1 : 0, "always_show_crib");
                    break;
                case R.id.menu_learning_twisted:
                    //negation because on true=twist question-answer
                    MeltaVex2.dataManager().getSettingsDAO().saveValue(!item.isChecked() ? 1 : 0, "twist_question_answer");
                    break;
                default:
                    break;

            }
            return super.onOptionsItemSelected(item);
        }

        /**
         * Switch on/off the favourite mode
         */
        public void toggleFavouriteMode() {
            favouriteModeActivated = !favouriteModeActivated;
            countSelectedFilecards();
        }

        /**
         * The checks run in order, and the first one that fails shows its dialog. First a category
         * is needed and the level must be at least the configured minimum. Then a stored selection
         * with lessons is needed. Then the controller must find cards. Only then is the method
         * saved and the learning screen opened.
         */
        @OnClick(R.id.btn_start_learning)
        public void startLearning(){

            BYLearnSelection learnSelection =
                    MeltaVex2.dataManager().getLearnSelectionDAO().loadLearnSelection(category, learnMethodId);

            BYDialogCreator dialogCreator = BYDialogCreator.getInstance(getActivity());

            if (category == null || currentLevel < BuildConfig.MINIMUM_LEARNSELECTION_LEVEL) {
                dialogCreator.createSelectLessonDialog();
            } else if (learnSelection == null || learnSelection.getLessonIds().isEmpty()) {
                dialogCreator.createNoLearnSelection();
            } else {
                BYLearnController learnController = BYLearnController.getInstance();
                learnController.initLearnController(category, learnMethodId, null,
                        favouriteModeActivated);

                if (learnController.getInitialNumberOfFilecards() == 0) {
                    // With zero cards, long-term-memory mode means nothing is due yet. In the
                    // other modes the chosen lessons are empty.
                    if (learnController.isLongTermMemoryMode()) {
                        dialogCreator.createNothingToLearnDialog();
                    } else {
                        dialogCreator.createNoCardsInLessonDialog();
                    }
                } else {
                    int minimumCards = MeltaVex2.applicationContext.getResources().getInteger(R.integer.default_learnmethod_random_filecards_per_session_minimum);

                    // Only learn method 0 needs a minimum number of cards. For example, with a
                    // minimum of 10 and 7 cards found, the dialog is shown and learning does not
                    // start.
                    if (learnMethodId == 0 && learnController.getInitialNumberOfFilecards() < minimumCards) {
                        dialogCreator.createNotEnoughCardsToLearnDialog();
                    } else {
                        // The method id is saved only when learning really starts, so onResume
                        // reopens this tab.
                        MeltaVex2.dataManager().getSettingsDAO().saveValue(learnMethodId, "current_learnengine");
                        Intent intent = new Intent(getActivity(), BYLearningActivity.class);
                        startActivity(intent);
                    }
                }
            }
        }

        // --- TreeView ---

        private void buildTreeView() {

            // The selection is reloaded from the database for the current category and method, and
            // it replaces any ids collected before.
            selectedLessonIds = MeltaVex2.dataManager().getStatisticsOverviewDAO()
                    .loadLessonIdsInSelection(category, learnMethodId);
            // The node holders read the selected ids through this static setter, so it must run
            // before any node holder is created.
            BYLearnSelectionNodeHolder.setSelectedLessonIds(selectedLessonIds);
            TreeNode rootNode = TreeNode.root();

            List<BYLesson> rootLessons = MeltaVex2.dataManager().getLessonDAO()
                    .loadLessonsWithoutMedias(category);

            //recreates the AndroidTreeView
            treeView = new AndroidTreeView(getContext(), rootNode);
            treeView.setDefaultViewHolder(BYLearnSelectionNodeHolder.class);
            treeView.setDefaultNodeClickListener(nodeClickListener);
            // Auto toggling is off, so a tap only changes the selection. The click listener
            // decides when a node expands.
            treeView.setUseAutoToggle(false);
            treeView.setDefaultAnimation(false);

            loadSubLesson(rootNode, rootLessons);
            // Old content is removed first, so changing the category replaces the tree instead of
            // stacking trees.
            containerView.removeAllViews();
            containerView.addView(treeView.getView());

            countSelectedFilecards();
        }

        private TreeNode.TreeNodeClickListener nodeClickListener = new TreeNode.TreeNodeClickListener() {
            @Override
            public void onClick(final TreeNode node, Object value) {
                BYTreeItem item = (BYTreeItem) value;

                // A tap flips the node's selection, updates its look and updates the id list
                // before anything else.
                node.setSelected(!node.isSelected());
                node.getViewHolder().toggleSelectionMode(node.isSelected());
                addOrRemoveLessonId(item.getLessonId(), node.isSelected());

                int numberOfSubLessons = node.getChildren().size();
                if (numberOfSubLessons > 0) {
                    // Selecting a collapsed parent expands it, so its children are visible while
                    // the snackbar offers to apply the choice to them.
                    if (node.isSelected() && !node.isExpanded()) {
                        treeView.toggleNode(node);
                    }
                    String message = getResources().getQuantityString(R.plurals.apply_for_sublessons, numberOfSubLessons, numberOfSubLessons);
                    Snackbar.make(getActivity().findViewById(R.id.constraintLayout), message, Snackbar.LENGTH_LONG)
                            .setAction(getString(R.string.yes), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The XOR is true when the expanded state differs from the
                                    // selected state. In that case it is toggled, so a selected
                                    // parent ends up expanded and a deselected one collapsed.
                                    if (node.isSelected() ^ node.isExpanded()) {
                                        treeView.toggleNode(node);
                                    }
                                    selectSubLessons(node, node.isSelected());
                                    updateLearnSelection();
                                }
                            })
                            .show();
                }

                // This saves the tapped node's own change at once. The snackbar action saves again
                // only if the user also applies the change to the children.
                updateLearnSelection();
            }
        };

        public void countSelectedFilecards(){
            // Counts cards in the selected lessons for this method, limited to favourites when
            // favourite mode is on. The plural form is chosen by that count.
            int selectedFilecards = MeltaVex2.dataManager().getStatisticsOverviewDAO().countCardsInLessons(selectedLessonIds,
                    learnMethodId, favouriteModeActivated);
            if(favouriteModeActivated){
                String title = getResources().getQuantityString(R.plurals.start_learning_span_fav, selectedFilecards, selectedFilecards);
                SpannableString ss = getSpannableStringFavourite(title);
                startLearning.setText(ss);
            }else{
                String title = getResources().getQuantityString(R.plurals.start_learning_span, selectedFilecards, selectedFilecards);
                startLearning.setText(title);
            }

        }

        /**
         * Walks the lessons depth-first. Each lesson becomes a child of node, its sub lessons are
         * loaded and added under it, and its holder is told whether it has children.
         */
        public void loadSubLesson(final TreeNode node, List<BYLesson> lessons) {
            for (BYLesson lesson : lessons) {

                List<BYLesson> subLessons = MeltaVex2.dataManager().getLessonDAO()
                        .loadLessons(lesson, false);

                TreeNode treeNode = new TreeNode(new BYTreeItem(category, lesson, learnMethodId));
                node.addChild(treeNode);

                if (subLessons != null && !subLessons.isEmpty()) {
                    treeNode.setViewHolder(new BYLearnSelectionNodeHolder(getContext(), treeView,
                            true, learnMethodId));
                    loadSubLesson(treeNode, subLessons);

                } else {
                    treeNode.setViewHolder(new BYLearnSelectionNodeHolder(getContext(), treeView,
                            false, learnMethodId));
                }
                // A lesson that is in the stored selection expands its direct parent, so the
                // selected entry starts expanded. The root is skipped because it has no row of its
                // own.
                if (selectedLessonIds.contains(((BYTreeItem) treeNode.getValue()).getLessonId()) &&
                        !node.isExpanded() && !node.isRoot()) {
                    treeView.toggleNode(node);
                }
                // Padding must come after setViewHolder, because it sets padding on the holder's
                // view.
                addPadding(treeNode);
            }
        }

        private void addPadding(TreeNode node) {
            int indentationLevel = node.getLevel(); //number of parents
            // Level 1 and levels above 5 get no padding, and levels 2 to 5 get PADDING. For
            // example, level 3 gets 20 dp, which is 40 px at a density of 2.
            int padding = (indentationLevel <= MAX_INDENTATION_LEVEL) && indentationLevel > 1
                    ? PADDING : 0;

            //transforms the padding into dp
            int dpPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding,
                    getResources().getDisplayMetrics());
            node.getViewHolder().getView().setPadding(dpPadding, 0, 0, 0);
        }

        /**
         * Recursive to select or unselect all subLessons of the node
         *
         * @param node for the select/ unselect
         * @param toggle if it gets selected/unselected
         */
        private void selectSubLessons(TreeNode node, boolean toggle) {
            // Every descendant gets the same state as the tapped node, and the id list follows, so
            // clearing a parent also clears all its lessons below it.
            for (TreeNode subNode : node.getChildren()) {

                BYTreeItem item = (BYTreeItem) subNode.getValue();
                subNode.setSelected(toggle);
                subNode.getViewHolder().toggleSelectionMode(toggle);
                addOrRemoveLessonId(item.getLessonId(), toggle);

                if (!subNode.getChildren().isEmpty()) {
                    selectSubLessons(subNode, toggle);
                }
            }
        }

        /**
         * Stores every click on a lesson as an id.
         *
         * @param id     for the lesson
         * @param toggle if its selected or unselected
         */
        private void addOrRemoveLessonId(long id, boolean toggle) {
            if (toggle) {
                if (!selectedLessonIds.contains(id)) {
                    selectedLessonIds.add(id);
                }
            } else {
                // The long is boxed to Long, so remove works by value and not by index. Removing
                // an id that is not in the list changes nothing.
                selectedLessonIds.remove(id);
            }
        }

        /**
         * The changed leaned selection gets saved in the database
         */
        public void updateLearnSelection() {
            // The stored record for this category and method is loaded, marked changed with the
            // current time in milliseconds, given the current id list and written back.
            BYLearnSelection learnSelection = MeltaVex2.dataManager().getLearnSelectionDAO()
                    .loadLearnSelection(category, learnMethodId);
            learnSelection.setChanged(true);
            learnSelection.setLastModified(new Date().getTime());
            learnSelection.setLessonIds(selectedLessonIds);
            MeltaVex2.dataManager().getLearnSelectionDAO().updateLearnSelection(learnSelection);

            //the counter for statistics should be updated
            MeltaVex2.dataManager().getStatisticsOverviewDAO().updateInSelection();
            countSelectedFilecards();
        }

        // ---Spinner---

        /**
         * Sets the previous chosen category.
         * A category passed with the intent is preselected; otherwise the last learned category.
         * If none of them is found among the categories, the first category gets pre-selected.
         */
        private void initializeSpinner() {
            BYCategoryDAO categoryDAO = MeltaVex2.dataManager().getCategoryDAO();
            Intent intent = getActivity().getIntent();
            // -1 means no matching position yet. It is also what indexOf returns when the category
            // is not in the non-empty list.
            int pos = -1;

            if (intent.hasExtra(LEARN_METHOD_PRE_SELECTION)) {
                this.category = (BYCategory) intent.getSerializableExtra(LEARN_METHOD_PRE_SELECTION);
                pos = categories.indexOf(category);
                // The extra is removed after its first use, so onRestart, which relaunches with
                // this intent, falls back to the last learned category.
                intent.removeExtra(LEARN_METHOD_PRE_SELECTION);
            } else {
                Long lastCategoryId = categoryDAO.loadLastLearnedCategoryId();
                if (lastCategoryId != -1L) {
                    this.category = categoryDAO.loadCategoryForId(lastCategoryId);
                    pos = categories.indexOf(category);
                }
            }

            // A category that is missing or no longer in the list falls back to the first entry.
            // With no categories at all, no tree is built.
            if (pos == -1 && !categories.isEmpty()) {
                pos = 0;
                this.category = categories.get(pos);
            }

            if (category != null) {
                spinner.setSelection(pos);
                buildTreeView();
            }
        }

        class OnSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The tree is rebuilt only when the choice differs from the current category. The
                // callback that repeats the selection made in initializeSpinner therefore does not
                // rebuild the tree a second time.
                if (!category.equals(spinner.getSelectedItem())) {
                    category = (BYCategory) spinner.getSelectedItem();
                    buildTreeView();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        }
    }
}
