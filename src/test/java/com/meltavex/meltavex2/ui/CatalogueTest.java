package com.meltavex.meltavex2.ui;

import static com.meltavex.meltavex2.ui.AppScreens.browse;
import static com.meltavex.meltavex2.ui.AppScreens.catalogue;
import static com.meltavex.meltavex2.ui.AppScreens.click;
import static com.meltavex.meltavex2.ui.AppScreens.list;
import static com.meltavex.meltavex2.ui.AppScreens.dialog;
import static com.meltavex.meltavex2.ui.AppScreens.find;
import static com.meltavex.meltavex2.ui.AppScreens.menu;
import static com.meltavex.meltavex2.ui.AppScreens.open;
import static com.meltavex.meltavex2.ui.AppScreens.press;
import static com.meltavex.meltavex2.ui.AppScreens.row;
import static com.meltavex.meltavex2.ui.AppScreens.started;
import static com.meltavex.meltavex2.ui.AppScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.SubMenu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.logical.learnmethod.LearnFixture;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYChoice;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardCloze;
import com.meltavex.meltavex2.model.BYFilecardMultipleChoice;
import com.meltavex.meltavex2.model.BYFilecardText;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.ui.dialog.BYImageView;
import com.meltavex.meltavex2.ui.filecards.BYPreviewFilecardActivity;
import com.meltavex.meltavex2.ui.html.BYJavaScriptInterface;
import com.meltavex.meltavex2.ui.list.BYFilecardListItem;
import com.meltavex.meltavex2.ui.statistics.BYStatisticsActivity;

import java.lang.reflect.Field;

import org.jsoup.Jsoup;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import serverstub.MeltavexServerStub;

/** The catalogue (BYListActivity with BYListFragment) and the card preview, started from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    private static final int OK = R.id.dialog_fragment_footer_positive_button;

    private MeltavexServerStub server;

    @Before
    public void setUp() throws Exception {
        AppScreens.prefs("introTourRunning", false);
        server = AppScreens.syncedCatalogue();
    }

    @After
    public void tearDown() throws Exception {
        AppScreens.stop(server);
    }

    static BYListFragment fragment(BYListActivity catalogue) {
        return (BYListFragment) catalogue.getSupportFragmentManager().findFragmentById(R.id.list_fragment);
    }

    /** The page the preview shows now. */
    public static String page(BYPreviewFilecardActivity preview) {
        return shadowOf(webView(preview)).getLastLoadDataWithBaseURL().data;
    }

    static WebView webView(BYPreviewFilecardActivity preview) {
        AppScreens.idle();
        ViewPager pager = preview.findViewById(R.id.preview_filecard_pager);
        Fragment shown = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return shown.getView().findViewById(R.id.fragment_info_webview);
    }

    public static BYLesson localLesson(String category, String lesson) throws Exception {
        BYCategory newCategory = new BYCategory();
        newCategory.setName(category);
        MeltaVex2.dataManager().getCategoryDAO().saveCategory(newCategory);
        return localLesson(newCategory, lesson, false);
    }

    public static BYLesson localLesson(BYCategory category, String name, boolean multimedia) throws Exception {
        BYLesson lesson = new BYLesson();
        lesson.setCategoryId(category.getCategoryId());
        lesson.setName(name);
        lesson.setMultimedia(multimedia);
        MeltaVex2.dataManager().getLessonDAO().saveLesson(lesson);
        return lesson;
    }

    public static BYFilecard textCard(BYLesson lesson, String question) throws Exception {
        BYFilecardText card = new BYFilecardText();
        card.setLessonId(lesson.getLessonId());
        card.setQuestion(question);
        card.setAnswer("Answer to " + question);
        MeltaVex2.dataManager().getFilecardDAO().insertNewFilecard(card);
        return card;
    }

    /** A cloze card with one gap "g", stored as the sync stores it (with its display type). */
    static void clozeCard(BYLesson lesson, String question) throws Exception {
        BYFilecardCloze cloze = new BYFilecardCloze();
        cloze.setLessonId(lesson.getLessonId());
        cloze.setQuestion(question);
        cloze.setAnswer("We <input type=\"text\" uuid=\"g\"/> home");
        Field displayType = BYFilecard.class.getDeclaredField("displayType");
        displayType.setAccessible(true);
        displayType.set(cloze, "default");
        MeltaVex2.dataManager().getFilecardDAO().insertNewFilecard(cloze);
    }

    @Test
    public void browsesTheSyncedCatalogueDownToACardAndPreviewsIt() {
        BYListActivity catalogue = catalogue();
        browse(catalogue, "Science");
        assertEquals("Science", catalogue.getTitle().toString());
        ListView list = browse(catalogue, "Planets");
        click(list, row(list, "Which colour has the planet Mars?"));

        BYPreviewFilecardActivity preview = open(BYPreviewFilecardActivity.class, started(catalogue, BYPreviewFilecardActivity.class));
        assertEquals("Planets", preview.getTitle().toString());
        String html = page(preview);
        assertTrue(html, html.contains("Which colour has the planet Mars?") && html.contains("Red"));

        // the page reports a tap on the picture by its src: it opens full screen
        ((BYJavaScriptInterface) shadowOf(webView(preview)).getJavascriptInterface("BYJavaScriptInterface"))
                .showImage(Jsoup.parse(html).selectFirst("img").attr("src"));
        assertTrue(dialog(preview, "imageDialog") instanceof BYImageView);
    }

    /** A lesson lists its sub-lessons above its cards; the row checked on opening is the first card. */
    @Test
    public void theFirstCardRowIsCheckedBelowTheSubLessons() {
        BYListActivity catalogue = catalogue();
        ListView list = browse(catalogue, "Languages", "English basics");
        assertTrue(find(list, "Verbs") >= 0);
        assertEquals(row(list, "Hallo"), list.getCheckedItemPosition());
    }

    @Test
    public void createsACategoryAndALessonAndRefusesAnEmptyName() throws Exception {
        BYListActivity catalogue = catalogue();
        menu(catalogue, R.id.menu_catalog_create_category);
        EditText name = dialog(catalogue, "newCategoryDialog").findViewById(R.id.new_lesson_or_category_edit_text);
        name.setText("  ");
        press(catalogue, "newCategoryDialog", OK);
        assertEquals(catalogue.getString(R.string.error_while_naming), String.valueOf(name.getError()));
        name.setText("History");
        press(catalogue, "newCategoryDialog", OK);
        waitFor(() -> find(list(catalogue), "History") >= 0);

        browse(catalogue, "History");
        menu(catalogue, R.id.menu_catalog_lesson_create_lesson);
        name = dialog(catalogue, "newLessonDialog").findViewById(R.id.new_lesson_or_category_edit_text);
        press(catalogue, "newLessonDialog", OK);
        assertEquals(catalogue.getString(R.string.error_while_naming), String.valueOf(name.getError()));
        name.setText("Romans");
        press(catalogue, "newLessonDialog", OK);
        waitFor(() -> find(list(catalogue), "Romans") >= 0);
        BYCategory history = fragment(catalogue).getCategory();
        assertEquals("Romans", MeltaVex2.dataManager().getLessonDAO().loadLessons(history, false).get(0).getName());
    }

    @Test
    public void deletesTheMarkedRowsInDeleteMode() throws Exception {
        BYListActivity catalogue = catalogue();
        menu(catalogue, R.id.menu_catalog_delete);
        ListView list = list(catalogue);
        click(list, row(list, "Science"));
        BYListFragment fragment = fragment(catalogue);
        fragment.getmActionMode().getMenu().performIdentifierAction(R.id.menu_catalog_delete, 0);
        press(catalogue, "remove_all_selected_items", OK);
        waitFor(() -> find(list(catalogue), "Science") < 0);
        assertTrue(find(list(catalogue), "Languages") >= 0);
        assertEquals(1, MeltaVex2.dataManager().getCategoryDAO().loadCategories(true).size());
    }

    @Test
    public void sharesALessonLinkMadeByTheServer() throws Exception {
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Send");
        shadowOf(MeltaVex2.applicationContext.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(MeltaVex2.applicationContext.getPackageManager()).addIntentFilterForActivity(mail, send);

        BYListActivity catalogue = catalogue();
        browse(catalogue, "Science", "Planets");
        menu(catalogue, R.id.menu_catalog_lesson_share);
        SubMenu targets = shadowOf(catalogue).getOptionsMenu().findItem(R.id.menu_catalog_lesson_share).getSubMenu();
        targets.performIdentifierAction(targets.getItem(0).getItemId(), 0);
        String text = started(catalogue, mail.getClassName()).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Planets") && text.contains("share-2003-"));
    }

    /** A lesson not yet on the server can't be shared: the user is asked to sync first. */
    @Test
    public void aLessonNotOnTheServerAsksForASyncBeforeSharing() throws Exception {
        textCard(localLesson("Local", "Draft"), "Unsynced card");
        BYListActivity catalogue = catalogue();
        browse(catalogue, "Local", "Draft");
        menu(catalogue, R.id.menu_catalog_lesson_share);
        dialog(catalogue, "syncBeforShare");
    }

    @Test
    public void pagesInMoreCardsWhenScrolledToTheEnd() throws Exception {
        BYLesson lesson = localLesson("Many", "Long lesson");
        for (int i = 0; i < 25; i++) {
            textCard(lesson, "Card " + i);
        }
        BYListActivity catalogue = catalogue();
        ListView list = browse(catalogue, "Many", "Long lesson");
        assertEquals(BYListFragment.DEFAULT_FILECARD_LOAD_COUNT, cardRows(list));
        list.setSelection(list.getAdapter().getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(25, cardRows(list));
    }

    static int cardRows(ListView list) {
        int cards = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof BYFilecardListItem) {
                cards++;
            }
        }
        return cards;
    }

    @Test
    public void opensTheStatisticsAndStartsLearningFromTheList() throws Exception {
        BYLesson few = localLesson("Learn", "Few");
        textCard(few, "First");
        BYCategory learn = MeltaVex2.dataManager().getCategoryDAO().loadCategoryForId(few.getCategoryId());
        BYLesson five = localLesson(learn, "Five", false);
        for (int i = 0; i < 5; i++) {
            textCard(five, "Card " + i);
        }
        BYListActivity catalogue = catalogue();
        browse(catalogue, "Learn");
        menu(catalogue, R.id.menu_catalog_statistics);
        Intent statistics = started(catalogue, BYStatisticsActivity.class);
        assertNotNull(statistics.getSerializableExtra("PROSPECT_DATASOURCE"));
        open(BYStatisticsActivity.class, statistics);

        View learnButton = catalogue.findViewById(R.id.fab_start_learning);
        learnButton.performClick();
        dialog(catalogue, "noLearnSelectionDialog");
        select(catalogue, "Few");
        learnButton.performClick();
        dialog(catalogue, "notEnoughCardsToLearnDialog");
        select(catalogue, "Five");
        learnButton.performClick();
        open(BYLearningActivity.class, started(catalogue, BYLearningActivity.class));
    }

    /** The synced cloze card learnt in an exam from the list: a gap filled in wrong counts wrong. */
    @Test
    public void learnsTheSyncedClozeCardAndCountsAWrongGapWrong() throws Exception {
        MeltaVex2.dataManager().getSettingsDAO().saveValue(2, "current_learnengine");
        BYListActivity catalogue = catalogue();
        browse(catalogue, "Languages", "English basics");
        select(catalogue, "Verbs");
        catalogue.findViewById(R.id.fab_start_learning).performClick();
        BYLearningActivity screen = open(BYLearningActivity.class, started(catalogue, BYLearningActivity.class));
        assertEquals(1, LearnFixture.box(LearningScreensTest.answer(screen, false), 2));
        // the exam's end shows its statistics, whose clock ticks on a timer until they close
        Screens.dialog(screen, "onlineStatisticsDialogExamFinished").dismiss();
    }

    /** A long press puts the lesson into the learn selection. */
    static void select(BYListActivity catalogue, String lesson) {
        ListView list = list(catalogue);
        int position = row(list, lesson);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void previewsFavouritesShowsFullscreenAndDeletesCards() throws Exception {
        BYLesson lesson = localLesson("Money", "Coins");
        BYFilecardMultipleChoice dollar = new BYFilecardMultipleChoice();
        dollar.setLessonId(lesson.getLessonId());
        dollar.setQuestion("What is a dollar?");
        for (String answer : new String[]{"$1 = 100 cents", "Nothing"}) {
            BYChoice choice = new BYChoice();
            choice.setAnswer(answer);
            choice.setRight(answer.startsWith("$"));
            choice.setFilecard(dollar);
            dollar.addChoice(choice);
        }
        MeltaVex2.dataManager().getFilecardDAO().insertNewFilecard(dollar);
        textCard(lesson, "What is a cent?");

        BYListActivity catalogue = catalogue();
        ListView list = browse(catalogue, "Money", "Coins");
        click(list, row(list, "What is a dollar?"));
        BYPreviewFilecardActivity preview = open(BYPreviewFilecardActivity.class, started(catalogue, BYPreviewFilecardActivity.class));
        String html = page(preview);
        assertTrue(html, html.contains("$1 = 100 cents"));

        menu(preview, R.id.action_favourite);
        assertTrue(MeltaVex2.dataManager().getFilecardDAO().loadFilecardForId(dollar.getFilecardId()).isFavourite());
        menu(preview, R.id.action_fullscreen);
        assertEquals(dollar.getFilecardId(), started(preview, BYPreviewFilecardActivity.class).getLongExtra("FILECARD_ID", -1));

        menu(preview, R.id.action_delete_filecard);
        press(preview, "fielcardDeleteDialog", OK);
        waitFor(() -> page(preview).contains("What is a cent?"));
        assertEquals(1, MeltaVex2.dataManager().getFilecardDAO().loadFilecards(lesson).size());
    }

    /** The intro tour goes on with the first lesson that isn't a media lesson and the first card that isn't a cloze. */
    @Test
    public void theTourOpensTheFirstEligibleLessonAndCard() throws Exception {
        BYCategory tour = new BYCategory();
        tour.setName("Tour");
        MeltaVex2.dataManager().getCategoryDAO().saveCategory(tour);
        localLesson(tour, "Media", true);
        BYLesson lesson = localLesson(tour, "Words", false);
        // a new card goes first
        BYFilecard text = textCard(lesson, "Plain card");
        clozeCard(lesson, "Fill in");

        BYListActivity catalogue = catalogue();
        AppScreens.prefs("introTourRunning", true);
        browse(catalogue, "Tour");
        finishTour(catalogue);
        assertEquals("Words", catalogue.getTitle().toString());
        finishTour(catalogue);
        assertEquals(text.getFilecardId(), started(catalogue, BYPreviewFilecardActivity.class).getLongExtra("FILECARD_ID", -1));
    }

    /** Two taps on the tour's cancel button end it: its overlay closes and the home screen opens. */
    @Test
    public void theToursCancelButtonEndsItAndClosesItsOverlay() {
        BYListActivity catalogue = catalogue();
        AppScreens.prefs("introTourRunning", true);
        browse(catalogue, "Science");
        AppScreens.idle();
        Dialog step = ShadowDialog.getLatestDialog();
        View cancel = step.findViewById(R.id.intro_fab_cancel);
        cancel.performClick();
        cancel.performClick();
        AppScreens.idle();
        assertFalse(step.isShowing());
        started(catalogue, BYHomePieChartActivity.class);
    }

    /** Taps through the steps of the tour shown. */
    static void finishTour(BYListActivity catalogue) {
        AppScreens.idle();
        Dialog step;
        while ((step = ShadowDialog.getLatestDialog()) != null && step.isShowing()) {
            step.cancel();
            AppScreens.idle();
        }
    }
}
