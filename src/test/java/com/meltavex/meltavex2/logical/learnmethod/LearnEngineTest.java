package com.meltavex.meltavex2.logical.learnmethod;

import static com.meltavex.meltavex2.logical.learnmethod.LearnFixture.DAY;
import static com.meltavex.meltavex2.logical.learnmethod.LearnFixture.box;
import static com.meltavex.meltavex2.logical.learnmethod.LearnFixture.category;
import static com.meltavex.meltavex2.logical.learnmethod.LearnFixture.lesson;
import static com.meltavex.meltavex2.logical.learnmethod.LearnFixture.query;
import static com.meltavex.meltavex2.logical.learnmethod.LearnFixture.select;
import static com.meltavex.meltavex2.logical.learnmethod.LearnFixture.serialize;
import static com.meltavex.meltavex2.logical.learnmethod.LearnFixture.state;
import static com.meltavex.meltavex2.logical.learnmethod.LearnFixture.textCard;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.util.BYInstallationIDUtil;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.model.BYPredictionNormalize;
import com.meltavex.meltavex2.model.BYPredictionOffset;
import com.meltavex.meltavex2.model.BYPredictionWeight;
import com.meltavex.meltavex2.persistence.db.BYDataManager;
import com.meltavex.meltavex2.ui.preferences.BYSharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Learn sessions of every method, run by the learn controller on cards stored through the DAOs. */
@RunWith(RobolectricTestRunner.class)
public class LearnEngineTest {

    private final List<Integer> messages = new ArrayList<>();
    private final BYMessageReceiver screen = message -> messages.add(message.getMessageId());
    private BYCategory category;
    private BYLesson lesson;

    @Before
    public void setUp() throws Exception {
        LearnFixture.resetController();
        category = category("Biology");
        lesson = lesson(category, "Cells");
    }

    @After
    public void tearDown() throws Exception {
        LearnFixture.resetController();
    }

    private BYLearnController start(int learnMethodId) {
        BYLearnController controller = BYLearnController.getInstance();
        controller.addMessageReceiver(BYLearnController.RECEIVER_UI, screen);
        controller.initLearnController(category, learnMethodId, null, false);
        return controller;
    }

    private static long today() {
        long now = System.currentTimeMillis();
        return now - now % DAY;
    }

    @Test
    public void aRandomSessionDrawsEachCardMovesItsBoxAndRecordsTheAnswer() throws Exception {
        // box before -> answer -> box after: right +1 up to 6, wrong -1 down to 1
        Map<Long, int[]> plan = new HashMap<>();
        int[][] cases = {{1, 0, 1}, {3, 1, 4}, {4, 0, 3}, {6, 1, 6}};
        List<BYFilecard> cards = new ArrayList<>();
        for (int[] c : cases) {
            BYFilecard card = textCard(lesson, "q" + c[0], "a" + c[0]);
            state(card, 0, c[0], 0);
            plan.put(card.getFilecardId(), c);
            cards.add(card);
        }
        select(category, 0, lesson);
        BYLearnController controller = start(0);
        assertEquals(4, controller.getInitialNumberOfFilecards());

        List<Long> drawn = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            if (i == 2) {
                controller = serialize(screen);
            }
            BYFilecard card = controller.nextFilecard();
            drawn.add(card.getFilecardId());
            int[] c = plan.get(card.getFilecardId());
            controller.markCurrentFilecard(c[1] == 1);
            assertEquals(c[2], box(card, 0));
            assertEquals(c[2], controller.getSession().getCurrentBox());
        }
        // the queue keeps a drawn card back while others are left
        assertEquals(4, drawn.stream().distinct().count());
        assertEquals(2, controller.getSession().getRightAnsweredCount());
        assertEquals(2, controller.getSession().getWrongAnsweredCount());
        assertArrayEquals(new int[]{1, 0, 1, 1, 0, 1}, Arrays.copyOf(controller.getSession().getNumberOfFilecardsInBoxes(), 6));

        controller.saveHistory();
        String installation = BYInstallationIDUtil.getInstallationID(MeltaVex2.applicationContext);
        for (BYFilecard card : cards) {
            boolean right = plan.get(card.getFilecardId())[1] == 1;
            assertEquals(right ? 1 : 0, MeltaVex2.dataManager().getFilecardStatisticsDAO()
                    .loadFilecardStatistics(card, installation).getRightAnsweredCount());
            assertEquals(right ? 0 : 1, MeltaVex2.dataManager().getFilecardStatisticsDAO()
                    .loadFilecardStatistics(card, installation).getWrongAnsweredCount());
            assertEquals(1, query("SELECT count(*) FROM by_answer_statistics WHERE fk_filecardID = ? AND right_answer = ?",
                    card.getFilecardId(), right ? 1 : 0));
        }
        assertEquals(4, query("SELECT count(*) FROM by_answer_statistics_detail"));
        assertEquals(2, query("SELECT right_answered_count FROM by_learn_history WHERE fk_learn_method_id = 0"));
        assertEquals(2, query("SELECT wrong_answered_count FROM by_learn_history WHERE fk_learn_method_id = 0"));
        assertEquals(1, query("SELECT count(*) FROM by_learn_session_statistic WHERE learn_method = 0"));
        assertTrue(query("SELECT last_learned FROM by_filecard_learn_method WHERE fk_filecard_id = ? AND fk_learn_method_id = 0",
                drawn.get(0)) > 0);

        // the user's abort ends the session on the screen
        controller.sendMessage(new BYMessage(BYLearnController.RECEIVER_ENGINE, BYLearnController.MSG_ABORT_LEARNING));
        assertEquals(BYLearnController.MSG_END_LEARNING, (int) messages.get(messages.size() - 1));
    }

    @Test
    public void aLongTermSessionAsksTheDueCardsWithinTheDailyLimitAndEnds() throws Exception {
        BYFilecard neverLearned = textCard(lesson, "new", "a");
        BYFilecard dueToday = textCard(lesson, "due", "a");
        state(dueToday, 1, 3, today() - 10 * DAY);
        BYFilecard notDue = textCard(lesson, "later", "a");
        state(notDue, 1, 2, System.currentTimeMillis());
        select(category, 1, lesson);

        BYLearnController controller = start(1);
        assertTrue(controller.isLongTermMemoryMode());
        assertEquals(2, controller.getInitialNumberOfFilecards());
        // the card not due counts in its box
        assertEquals(1, controller.getSession().getNumberOfFilecardsInBoxes()[1]);

        BYFilecard first = controller.nextFilecard();
        controller.markCurrentFilecard(first.getFilecardId() == neverLearned.getFilecardId());
        controller = serialize(screen);
        BYFilecard second = controller.nextFilecard();
        controller.markCurrentFilecard(second.getFilecardId() == neverLearned.getFilecardId());
        assertEquals(2, box(neverLearned, 1));
        assertEquals(2, box(dueToday, 1));
        assertEquals(2, box(notDue, 1));

        // an answered card is not asked again that day: the session ends with its message
        assertNull(controller.nextFilecard());
        assertTrue(messages.contains(BYLearnController.MSG_LONG_TERM_MEMORY_FINISHED));

        // the daily limit
        MeltaVex2.dataManager().getSettingsDAO().saveValue(1, "filecards_per_day_longterm");
        state(dueToday, 1, 1, 0);
        state(neverLearned, 1, 1, 0);
        assertEquals(1, start(1).getInitialNumberOfFilecards());
    }

    @Test
    public void anExamAsksEveryCardOnceThenOffersToRepeatTheWrongOrAll() throws Exception {
        MeltaVex2.dataManager().getSettingsDAO().saveValue(0, "random_order_sequence");
        BYLesson second = lesson(category, "Tissue");
        textCard(lesson, "q1", "a1");
        textCard(lesson, "q2", "a2");
        textCard(second, "q3", "a3");
        select(category, 2, lesson, second);

        BYLearnController controller = start(2);
        assertTrue(controller.isExamMode());
        assertEquals(3, controller.getInitialNumberOfFilecards());
        List<Long> asked = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            if (i == 1) {
                controller = serialize(screen);
            }
            BYFilecard card = controller.nextFilecard();
            asked.add(card.getFilecardId());
            controller.markCurrentFilecard(i != 1);
        }
        assertEquals(3, asked.stream().distinct().count());
        String boxOf = "SELECT current_box FROM by_filecard_learn_method WHERE fk_filecard_id = ? AND fk_learn_method_id = 2";
        assertEquals(2, query(boxOf, asked.get(0)));
        assertEquals(1, query(boxOf, asked.get(1)));
        assertNull(controller.nextFilecard());
        assertEquals(BYLearnController.MSG_CHOOSE_OPTIONS_ON_FINISH_EXAM, (int) messages.get(messages.size() - 1));

        // repeat the wrong ones: only the card answered wrong comes again
        controller.sendMessage(new BYMessage(BYLearnController.RECEIVER_ENGINE, BYLearnController.MSG_REPEAT_WRONG_ANSWERED));
        assertEquals(asked.get(1).longValue(), controller.nextFilecard().getFilecardId());
        controller.markCurrentFilecard(true);
        assertNull(controller.nextFilecard());
        assertEquals(BYLearnController.MSG_EXAM_FINISHED, (int) messages.get(messages.size() - 1));

        // repeat all
        controller.sendMessage(new BYMessage(BYLearnController.RECEIVER_CONTROLLER, BYLearnController.MSG_RESTART));
        assertEquals(3, controller.getInitialNumberOfFilecards());
        assertNotNull(controller.nextFilecard());

        // an abort asks the screen for confirmation
        controller.sendMessage(new BYMessage(BYLearnController.RECEIVER_ENGINE, BYLearnController.MSG_ABORT_LEARNING));
        assertEquals(BYLearnController.MSG_CONFIRM_ABORT, (int) messages.get(messages.size() - 1));
    }

    @Test
    public void thePredictionVariantsRunOnlyWhenTheModelTablesHoldData() throws Exception {
        // the new database gave this installation its variants, stored as int
        SharedPreferences prefs = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);
        assertTrue(Arrays.asList(0, 1).contains(prefs.getInt(BYSharedPreferences.randomMethodVariant, -1)));
        assertTrue(Arrays.asList(0, 2).contains(prefs.getInt(BYSharedPreferences.longTermMemoryMethodVariant, -1)));
        prefs.edit()
                .putInt(BYSharedPreferences.randomMethodVariant, BYLearnMethodVariant.RANDOM_VARIANT_PREDICTION.getId())
                .putInt(BYSharedPreferences.longTermMemoryMethodVariant, BYLearnMethodVariant.LONG_TERM_MEMORY_VARIANT_DRAW_SOONER.getId())
                .commit();
        BYFilecard card = textCard(lesson, "q", "a");
        long learned = today() - 11 * DAY;
        state(card, 1, 3, learned);
        select(category, 0, lesson);
        select(category, 1, lesson);
        String variants = "SELECT variant FROM by_learn_session_statistic WHERE learn_method = ?";

        // without model data both methods fall back to their origin
        start(0);
        start(1);
        assertEquals(0, query("SELECT max(variant) FROM by_learn_session_statistic"));

        // synced model data that predicts a wrong answer
        BYDataManager data = MeltaVex2.dataManager();
        data.getPredictionWeightDAO().savePredictionWeight(new BYPredictionWeight(1, 0, 0));
        data.getPredictionNormalizeDAO().savePredictionNormalize(new BYPredictionNormalize(1, 0, 1));
        data.getPredictionOffsetDAO().savePredictionOffset(new BYPredictionOffset(1, -10, 10));
        assertTrue(BYLearnMethodPrediction.canCalculatePrediction());

        BYLearnController controller = start(0);
        assertEquals(1, query(variants + " ORDER BY rowid DESC", 0));
        assertEquals(card.getFilecardId(), controller.nextFilecard().getFilecardId());

        // long-term memory: a right answer with a low prediction is due sooner than its box says
        controller = start(1);
        assertEquals(2, query(variants + " ORDER BY rowid DESC", 1));
        controller.nextFilecard();
        controller.markCurrentFilecard(true);
        assertEquals(4, box(card, 1));
        long lastLearned = query("SELECT last_learned FROM by_filecard_learn_method WHERE fk_filecard_id = ? AND fk_learn_method_id = 1",
                card.getFilecardId());
        assertTrue(lastLearned < System.currentTimeMillis() - 19 * DAY);
        controller.endLearning();
        assertEquals(1, query("SELECT count(*) FROM by_prediction_feature WHERE fk_filecardID = ?", card.getFilecardId()));
    }

    @Test
    public void repeatingAllKeepsTheFavouritesFilterTheRunStartedWith() throws Exception {
        BYFilecard favourite = textCard(lesson, "fav", "a");
        textCard(lesson, "other", "a");
        MeltaVex2.dataManager().getFilecardUserDataDAO().favouriteFilecard(favourite.getFilecardId(), true);
        select(category, 2, lesson);
        BYLearnController controller = BYLearnController.getInstance();
        controller.addMessageReceiver(BYLearnController.RECEIVER_UI, screen);
        controller.initLearnController(category, 2, null, true);
        assertEquals(1, controller.getInitialNumberOfFilecards());

        controller.sendMessage(new BYMessage(BYLearnController.RECEIVER_CONTROLLER, BYLearnController.MSG_RESTART));
        assertEquals(1, controller.getInitialNumberOfFilecards());
        assertEquals(favourite.getFilecardId(), controller.nextFilecard().getFilecardId());
    }

    @Test
    public void aMessageToAReceiverThatIsGoneIsDropped() throws Exception {
        textCard(lesson, "q", "a");
        select(category, 2, lesson);
        BYLearnController controller = start(2);
        // the learning screen paused: the receivers are cleared for the serialisation
        controller.prepareForSerialization();
        controller.sendMessage(new BYMessage(BYLearnController.RECEIVER_ENGINE, BYLearnController.MSG_ABORT_LEARNING));
        controller.sendMessage(new BYMessage(BYLearnController.RECEIVER_UI, BYLearnController.MSG_END_LEARNING));
        assertTrue(messages.isEmpty());
    }
}
