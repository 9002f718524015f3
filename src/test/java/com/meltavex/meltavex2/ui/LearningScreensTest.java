package com.meltavex.meltavex2.ui;

import static com.meltavex.meltavex2.logical.learnmethod.LearnFixture.box;
import static com.meltavex.meltavex2.logical.learnmethod.LearnFixture.category;
import static com.meltavex.meltavex2.logical.learnmethod.LearnFixture.choiceCard;
import static com.meltavex.meltavex2.logical.learnmethod.LearnFixture.clozeCard;
import static com.meltavex.meltavex2.logical.learnmethod.LearnFixture.lesson;
import static com.meltavex.meltavex2.logical.learnmethod.LearnFixture.query;
import static com.meltavex.meltavex2.logical.learnmethod.LearnFixture.select;
import static com.meltavex.meltavex2.logical.learnmethod.LearnFixture.textCard;
import static com.meltavex.meltavex2.ui.Screens.dialog;
import static com.meltavex.meltavex2.ui.Screens.fromDrawer;
import static com.meltavex.meltavex2.ui.Screens.idle;
import static com.meltavex.meltavex2.ui.Screens.start;
import static com.meltavex.meltavex2.ui.Screens.started;
import static com.meltavex.meltavex2.ui.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.logical.learnmethod.BYLearnController;
import com.meltavex.meltavex2.logical.learnmethod.LearnFixture;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYChoice;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardCloze;
import com.meltavex.meltavex2.model.BYFilecardMultipleChoice;
import com.meltavex.meltavex2.model.BYFilecardText;
import com.meltavex.meltavex2.model.BYLearnSession;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.model.BYMedia;
import com.meltavex.meltavex2.ui.dialog.BYImageView;
import com.meltavex.meltavex2.ui.html.BYJavaScriptInterface;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The learn selection and learning screens, from the drawer to the end of a session. */
@RunWith(RobolectricTestRunner.class)
public class LearningScreensTest {

    private BYCategory biology;
    private BYLesson cells;

    @Before
    public void setUp() throws Exception {
        LearnFixture.resetController();
        Screens.loggedIn();
        BYCategory chemistry = category("Chemistry");
        textCard(lesson(chemistry, "Atoms"), "What is an atom?", "The smallest unit");
        biology = category("Biology");
        cells = lesson(biology, "Cells");
        for (int i = 1; i <= 3; i++) {
            textCard(cells, "Question " + i, "Answer " + i);
        }
        choiceCard(cells, "Which has a nucleus?", "Eukaryote", "Prokaryote");
        clozeCard(cells, "Fill the gap", "cell");
    }

    @After
    public void tearDown() throws Exception {
        LearnFixture.resetController();
    }

    private BYLearnSelectionActivity.BYLearnSelectionFragment page(BYLearnSelectionActivity screen, int learnMethodId) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BYLearnSelectionActivity.BYLearnSelectionFragment
                    && fragment.getArguments().getInt("learnmethod_id") == learnMethodId) {
                return (BYLearnSelectionActivity.BYLearnSelectionFragment) fragment;
            }
        }
        throw new AssertionError("no page " + learnMethodId);
    }

    /** Opens the learn selection as the drawer does, with the method's tab and the lessons chosen, and starts learning. */
    private ActivityController<BYLearningActivity> learn(int learnMethodId, BYLesson... lessons) throws Exception {
        select(biology, learnMethodId, lessons.length == 0 ? new BYLesson[]{cells} : lessons);
        BYLearnSelectionActivity selection = Screens.<BYLearnSelectionActivity>start(
                new Intent(MeltaVex2.applicationContext, BYLearnSelectionActivity.class)).get();
        ((TabLayout) selection.findViewById(R.id.tabs)).getTabAt(learnMethodId).select();
        idle();
        View page = page(selection, learnMethodId).getView();
        Spinner spinner = page.findViewById(R.id.category_spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (biology.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        idle();
        page.findViewById(R.id.btn_start_learning).performClick();
        idle();
        return start(started(selection, BYLearningActivity.class));
    }

    private static void click(Activity screen, int buttonId) {
        idleFor(Duration.ofSeconds(1));
        shadowOf((View) screen.findViewById(buttonId)).checkedPerformClick();
        idle();
    }

    private static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static String page(Activity screen, int webViewId) {
        return shadowOf((WebView) screen.findViewById(webViewId)).getLastLoadDataWithBaseURL().data;
    }

    private static BYJavaScriptInterface bridge(Activity screen) {
        return (BYJavaScriptInterface) shadowOf((WebView) screen.findViewById(R.id.learning_question_webview))
                .getJavascriptInterface(BYLearningActivity.JAVASCRIPT_INTERFACE);
    }

    /** Answers the card on screen right or wrong as a user does, and returns it. */
    static BYFilecard answer(BYLearningActivity screen, boolean right) {
        BYFilecard card = BYLearnController.getInstance().getCurrentFilecard();
        assertTrue(page(screen, R.id.learning_question_webview).contains(card.getQuestion()));
        if (card instanceof BYFilecardText) {
            click(screen, R.id.learning_answer_button);
            assertTrue(page(screen, R.id.learning_answer_webview).contains(((BYFilecardText) card).getAnswer()));
            click(screen, right ? R.id.learning_known_button : R.id.learning_notknown_button);
            return card;
        }
        if (card instanceof BYFilecardMultipleChoice) {
            // the page ticks the choice the user taps
            List<BYChoice> choices = ((BYFilecardMultipleChoice) card).getChoices();
            for (int i = 0; i < choices.size(); i++) {
                if (choices.get(i).isRight() == right) {
                    bridge(screen).toggleChoice(i);
                }
            }
            click(screen, R.id.learning_answer_button);
            assertTrue(page(screen, R.id.learning_answer_webview).contains("choice_selected_" + (right ? "right" : "wrong")));
        } else {
            click(screen, R.id.learning_answer_button);
            // the page's getInputValues() reports what the user typed into each gap, the elements with a uuid
            String typed = "";
            for (Element gap : Jsoup.parse(page(screen, R.id.learning_question_webview)).select("[uuid]")) {
                String word = ((BYFilecardCloze) card).getClozedMap().get(gap.attr("uuid")).getAnswer();
                typed += "<answer correctAnswer=\"" + gap.attr("uuid") + "\">" + (right ? word : word + "x") + "</answer>";
            }
            bridge(screen).setInputValues(typed);
            idle();
            assertTrue(page(screen, R.id.learning_answer_webview).contains("answerItem " + (right ? "right" : "wrong")));
        }
        click(screen, R.id.learning_continuelearning_button);
        return card;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theDrawerOpensTheSelectionWhereCategoryAndLessonsArePickedAndLearningStarts() throws Exception {
        BYLearnSelectionActivity selection = fromDrawer(R.id.nav_learn, BYLearnSelectionActivity.class);
        TabLayout tabs = selection.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Exam", tabs.getTabAt(2).getText().toString());
        View page = page(selection, 0).getView();

        // no lesson selected yet: the app's own message
        page.findViewById(R.id.btn_start_learning).performClick();
        dialog(selection, "noLearnSelectionDialog");

        Spinner spinner = page.findViewById(R.id.category_spinner);
        spinner.setSelection(1);
        idle();
        assertEquals("Biology", ((BYCategory) spinner.getSelectedItem()).getName());
        withText(page, "Cells").performClick();
        idle();
        assertEquals(1, query("SELECT count(*) FROM by_learn_selection_lesson lsl, by_learn_selection ls "
                + "WHERE lsl.fk_learn_selection_id = ls.learn_selection_id AND ls.fk_category_id = ? AND ls.fk_learn_method_id = 0",
                biology.getCategoryId()));
        Button startButton = page.findViewById(R.id.btn_start_learning);
        assertEquals("Start learning (5 cards)", startButton.getText().toString());

        // the switches: favourites only, always show the crib, twist question and answer
        shadowOf(selection).clickMenuItem(R.id.menu_favourite);
        assertEquals("Start learning (0 @ cards)", startButton.getText().toString());
        shadowOf(selection).clickMenuItem(R.id.menu_favourite);
        shadowOf(selection).clickMenuItem(R.id.menu_always_show_crib);
        shadowOf(selection).clickMenuItem(R.id.menu_learning_twisted);

        startButton.performClick();
        idle();
        assertEquals(0, (int) MeltaVex2.dataManager().getSettingsDAO().loadIntegerValue("current_learnengine"));
        BYLearningActivity screen = Screens.<BYLearningActivity>start(started(selection, BYLearningActivity.class)).get();
        BYFilecard card = BYLearnController.getInstance().getCurrentFilecard();
        String question = page(screen, R.id.learning_question_webview);
        assertTrue(question.contains("Crib of " + card.getQuestion()));
        assertTrue(question.contains(card instanceof BYFilecardText ? ((BYFilecardText) card).getAnswer() : card.getQuestion()));
    }

    @Test
    public void aRandomSessionAnswersTextChoiceAndClozeCardsRightAndWrongAndShowsItsStatistics() throws Exception {
        ActivityController<BYLearningActivity> controller = learn(0);
        BYLearningActivity screen = controller.get();
        Set<Class<?>> kinds = new HashSet<>();
        // the queue asks every card once in five: a round right, then a round wrong
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 5; i++) {
                BYFilecard card = answer(screen, round == 0);
                kinds.add(card.getClass());
                assertEquals(card.getClass().getSimpleName(), round == 0 ? 2 : 1, box(card, 0));
            }
        }
        assertEquals(3, kinds.size());

        // the live statistics from the menu
        shadowOf(screen).clickMenuItem(R.id.menu_learning_statistics);
        View statistics = dialog(screen, "onlineStatisticsDialog").getDialog().getWindow().getDecorView();
        assertEquals("10", text(statistics, R.id.dialog_online_statistics_seen));
        assertEquals("5", text(statistics, R.id.dialog_online_statistics_right));
        assertEquals("5", text(statistics, R.id.dialog_online_statistics_wrong));
        assertEquals("5", text(statistics, R.id.dialog_online_statistics_box1));
        dialog(screen, "onlineStatisticsDialog").dismiss();

        // stop: the closing statistics ask for a rating, which ends the session
        shadowOf(screen).clickMenuItem(R.id.menu_learning_stop);
        View closing = dialog(screen, "onlineStatisticsDialogDismiss").getDialog().getWindow().getDecorView();
        closing.findViewById(R.id.voting_positive).performClick();
        idle();
        assertEquals(4, query("SELECT rating FROM by_learn_session_statistic WHERE learn_method = 0"));
        assertTrue(screen.isFinishing());
    }

    private static String string(int id) {
        return MeltaVex2.applicationContext.getString(id);
    }

    /** The numbers of cards due per day on the todos screen opened from the drawer. */
    private static int[] todos() throws Exception {
        BYTodosActivity todos = fromDrawer(R.id.nav_todos, BYTodosActivity.class);
        ListView list = todos.findViewById(R.id.todos_listview);
        int[] counts = new int[list.getAdapter().getCount()];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = Integer.parseInt(text(list.getAdapter().getView(i, null, list), R.id.listitem_todo_count).split(" ")[0]);
        }
        return counts;
    }

    @Test
    public void aLongTermSessionAsksEachDueCardOnceEndsWithItsStatisticsAndFillsTheTodos() throws Exception {
        List<BYFilecard> cards = MeltaVex2.dataManager().getFilecardDAO().loadFilecards(cells);
        long now = System.currentTimeMillis();
        LearnFixture.state(cards.get(0), 1, 1, now - 3 * LearnFixture.DAY);
        LearnFixture.state(cards.get(1), 1, 1, now - 3 * LearnFixture.DAY);
        select(biology, 1, cells);
        assertEquals(2, todos()[0]);

        BYLearningActivity screen = learn(1).get();
        Set<Class<?>> wrong = new HashSet<>();
        int right = 0;
        for (int i = 0; i < 5; i++) {
            BYFilecard card = answer(screen, i % 2 == 0);
            if (i % 2 == 0) {
                right++;
            } else {
                wrong.add(card.getClass());
            }
            assertEquals(i % 2 == 0 ? 2 : 1, box(card, 1));
        }
        // the session's end: its statistics with the long-term text and the rating
        View statistics = dialog(screen, "onlineStatisticsDialogExamFinished").getDialog().getWindow().getDecorView();
        assertEquals(string(R.string.learning_longterm_finished_long), text(statistics, R.id.dialog_online_statistics_repeat_text));
        statistics.findViewById(R.id.voting_neutral).performClick();
        idle();
        assertTrue(screen.isFinishing());

        // nothing is due today any more; the wrong ones tomorrow, the right ones in three days
        int[] due = todos();
        assertEquals(7, due.length);
        assertEquals(0, due[0]);
        assertEquals(5 - right, due[1]);
        assertEquals(right, due[3]);
    }

    @Test
    public void anExamEndsWithTheOptionsToRepeatTheWrongOrAllOrToFinish() throws Exception {
        BYLearningActivity screen = learn(2).get();
        List<Long> wrong = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            BYFilecard card = answer(screen, i % 2 == 0);
            if (i % 2 == 1) {
                wrong.add(card.getFilecardId());
            }
        }
        // the statistics with the rating, then the options
        View statistics = dialog(screen, "onlineStatisticsDialogExamFinished").getDialog().getWindow().getDecorView();
        statistics.findViewById(R.id.voting_bad).performClick();
        idle();
        Screens.tap(dialog(screen, "onlineStatisticsDialogExamFinished"), string(R.string.learning_exam_unfinished_only_wrong));
        for (int i = 0; i < 2; i++) {
            assertTrue(wrong.contains(answer(screen, true).getFilecardId()));
        }
        // all right now: finished, and only "repeat all" and "finish" are offered
        dialog(screen, "onlineStatisticsDialogDismiss").getDialog().getWindow().getDecorView()
                .findViewById(R.id.voting_positive).performClick();
        idle();
        DialogFragment options = dialog(screen, "onlineStatisticsDialogExamFinished");
        assertNull(withText(options.getDialog().getWindow().getDecorView(), string(R.string.learning_exam_unfinished_only_wrong)));
        Screens.tap(options, string(R.string.learning_exam_unfinished_all));
        assertEquals(5, BYLearnController.getInstance().getInitialNumberOfFilecards());
        answer(screen, true);

        // leaving an exam early asks first
        screen.onBackPressed();
        Screens.tap(dialog(screen, "confirmAbort"), string(android.R.string.yes));
        dialog(screen, "onlineStatisticsDialogExamFinished").getDialog().getWindow().getDecorView()
                .findViewById(R.id.voting_neutral).performClick();
        idle();
        Screens.tap(dialog(screen, "onlineStatisticsDialogExamFinished"), string(R.string.learning_exam_unfinished_end));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aCardsCribTwistAndFavouriteTheRatingPromptAndThePausedSession() throws Exception {
        BYLesson tissue = lesson(biology, "Tissue");
        BYFilecard card = textCard(tissue, "What is a tissue?", "Cells working together");
        ActivityController<BYLearningActivity> controller = learn(2, tissue);
        BYLearningActivity screen = controller.get();

        click(screen, R.id.learning_crib_button);
        DialogFragment crib = dialog(screen, "cribDialog");
        WebView cribPage = crib.getDialog().getWindow().getDecorView().findViewById(R.id.crib_webview);
        assertTrue(shadowOf(cribPage).getLastLoadDataWithBaseURL().data.contains("Crib of What is a tissue?"));
        crib.dismiss();

        shadowOf(screen).clickMenuItem(R.id.menu_learning_twisted);
        assertTrue(page(screen, R.id.learning_question_webview).contains("Cells working together"));
        shadowOf(screen).clickMenuItem(R.id.menu_learning_twisted);
        shadowOf(screen).clickMenuItem(R.id.action_favourite);
        assertTrue(MeltaVex2.dataManager().getFilecardUserDataDAO().loadFavouriteByCardId(card.getFilecardId()));

        // paused and brought back: the session is restored from its file
        BYLearnController running = BYLearnController.getInstance();
        controller.recreate();
        idle();
        screen = controller.get();
        assertNotSame(running, BYLearnController.getInstance());
        assertTrue(page(screen, R.id.learning_question_webview).contains("What is a tissue?"));
        answer(screen, true);
        assertEquals(2, box(card, 2));
        dialog(screen, "onlineStatisticsDialogDismiss").dismiss();

        // a session of more than two minutes: stopping first asks for a rating
        Field start = BYLearnSession.class.getDeclaredField("startTime");
        start.setAccessible(true);
        BYLearnSession session = BYLearnController.getInstance().getSession();
        start.setLong(session, start.getLong(session) - 3 * 60 * 1000);
        shadowOf(screen).clickMenuItem(R.id.menu_learning_stop);
        Screens.tap(dialog(screen, "doYouLikeOurApp"), string(R.string.yes));
        Screens.tap(dialog(screen, "doYouLikeOurApp"), string(R.string.rating_rate_now));
        assertTrue(MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, 0).getBoolean("app_rated_on_store", false));
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
        dialog(screen, "confirmAbort");
    }

    /** A medium of the card, its row and its encrypted file stored as the sync stores them. */
    private static void medium(BYFilecard card, long cloudId, String name, String originalName, String type, byte[] bytes)
            throws Throwable {
        BYMedia media = new BYMedia();
        media.setCloudId(cloudId);
        media.setFilecardId(card.getFilecardId());
        media.setFilename(name);
        media.setOriginalName(originalName);
        media.setType(type);
        MeltaVex2.dataManager().getMediaDAO().saveMedia(media);
        try (OutputStream out = MeltaVex2.dataManager().getMediaDAO().getOutputStreamToDiskForMedia(cloudId)) {
            out.write(bytes);
        }
    }

    @Test
    public void aCardsImageOpensFullScreenAndItsAudioPlays() throws Throwable {
        BYLesson media = lesson(biology, "Media");
        BYFilecard card = textCard(media, "<p>Which organelle?</p><img src=\"m77\"/><audio src=\"a78\"></audio>", "Nucleus");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        medium(card, 77, "m77", "cell.png", "IMAGE", png.toByteArray());
        medium(card, 78, "a78", "beat.mp3", "AUDIO", "sound bytes".getBytes(StandardCharsets.UTF_8));
        BYLearningActivity screen = learn(2, media).get();
        String question = page(screen, R.id.learning_question_webview);
        assertTrue(question.contains("mediatype=\"image\""));
        assertTrue(question.contains("class='audio_cover'") && question.contains("name='a78'"));

        // the page reports a tapped image: it opens full screen, a tap closes it
        bridge(screen).showImage("m77");
        DialogFragment zoom = dialog(screen, "imageDialog");
        BYImageView image = (BYImageView) zoom.getView();
        assertNotNull(image);
        long now = SystemClock.uptimeMillis();
        image.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("imageDialog"));

        // the page reports a tapped audio cover: the player gets the decrypted medium and plays it
        bridge(screen).playMedia("a78");
        ActivityController<BYMediaPlayActivity> player = start(started(screen, BYMediaPlayActivity.class));
        VideoView video = player.get().findViewById(R.id.VideoView);
        for (int i = 0; i < 100 && shadowOf(video).getVideoURIString() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        File decrypted = new File(Uri.parse(shadowOf(video).getVideoURIString()).getPath());
        assertEquals("sound bytes", new String(Files.readAllBytes(decrypted.toPath()), StandardCharsets.UTF_8));
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        player.get().onBackPressed();
        assertTrue(player.get().isFinishing());
        assertTrue(!decrypted.exists());
    }

    @Test
    public void anAudioWhoseStoredFileIsCutShortEndsTheLoadingWithTheErrorDialog() throws Throwable {
        BYLesson media = lesson(biology, "Media");
        BYFilecard card = textCard(media, "<p>Which beat?</p><audio src=\"a79\"></audio>", "The first");
        medium(card, 79, "a79", "beat.mp3", "AUDIO", "sound bytes".getBytes(StandardCharsets.UTF_8));
        // the stored file ends in its first bytes, as after a broken write
        Files.write(new File(MeltaVex2.fileSystemDirectory,
                "a79" + MeltaVex2.dataManager().getMediaDAO().getExtensionFromMedia("a79")).toPath(), new byte[3]);
        BYLearningActivity screen = learn(2, media).get();

        bridge(screen).playMedia("a79");
        BYMediaPlayActivity player = Screens.<BYMediaPlayActivity>start(started(screen, BYMediaPlayActivity.class)).get();
        for (int i = 0; i < 100 && player.getSupportFragmentManager().findFragmentByTag("mediaPlayErrorDialog") == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNotNull(withText(dialog(player, "mediaPlayErrorDialog").getDialog().getWindow().getDecorView(),
                string(R.string.error_mediaplay)));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(shown -> shown instanceof ProgressDialog && shown.isShowing()));
    }
}
