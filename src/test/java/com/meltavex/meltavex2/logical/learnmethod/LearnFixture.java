package com.meltavex.meltavex2.logical.learnmethod;

import android.database.Cursor;

import com.google.gson.JsonObject;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.util.BYGsonParser;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYChoice;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardCloze;
import com.meltavex.meltavex2.model.BYFilecardLearnMethod;
import com.meltavex.meltavex2.model.BYFilecardMultipleChoice;
import com.meltavex.meltavex2.model.BYFilecardText;
import com.meltavex.meltavex2.model.BYLearnSelection;
import com.meltavex.meltavex2.model.BYLesson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Test setup shared by the learn tests: categories, lessons, cards and learn selections stored
 * through the DAOs as the sync and the selection screen store them, a look into the database, the
 * learn controller's serialisation as the learning screen does it, and a fresh controller per test.
 */
public final class LearnFixture {

    public static final long DAY = 24L * 60 * 60 * 1000;

    public static BYCategory category(String name) throws Exception {
        BYCategory category = new BYCategory();
        category.setName(name);
        MeltaVex2.dataManager().getCategoryDAO().saveCategory(category);
        return category;
    }

    public static BYLesson lesson(BYCategory category, String name) throws Exception {
        BYLesson lesson = new BYLesson();
        lesson.setCategoryId(category.getCategoryId());
        lesson.setName(name);
        MeltaVex2.dataManager().getLessonDAO().saveLesson(lesson);
        return lesson;
    }

    public static BYFilecardText textCard(BYLesson lesson, String question, String answer) throws Exception {
        BYFilecardText card = new BYFilecardText();
        card.setLessonId(lesson.getLessonId());
        card.setQuestion(question);
        card.setAnswer(answer);
        card.setCrib("Crib of " + question);
        MeltaVex2.dataManager().getFilecardDAO().insertNewFilecard(card);
        return card;
    }

    /** A card whose first choice is the right one. */
    public static BYFilecardMultipleChoice choiceCard(BYLesson lesson, String question, String right, String wrong)
            throws Exception {
        BYFilecardMultipleChoice card = new BYFilecardMultipleChoice();
        card.setLessonId(lesson.getLessonId());
        card.setQuestion(question);
        card.setCrib("Crib of " + question);
        for (String answer : new String[]{right, wrong}) {
            BYChoice choice = new BYChoice();
            choice.setAnswer(answer);
            choice.setRight(answer.equals(right));
            choice.setFilecard(card);
            card.addChoice(choice);
        }
        MeltaVex2.dataManager().getFilecardDAO().insertNewFilecard(card);
        return card;
    }

    /** A cloze card with one gap, uuid "gap1", whose expected input is the given word, read as the sync reads it. */
    public static BYFilecardCloze clozeCard(BYLesson lesson, String question, String word) throws Exception {
        JsonObject item = new JsonObject();
        item.addProperty("lessonId", lesson.getLessonId());
        item.addProperty("question", question);
        item.addProperty("crib", "Crib of " + question);
        item.addProperty("answer", "<p>The <span class=\"inputItem\" uuid=\"gap1\"><input type=\"text\"></span> divides.</p>");
        item.addProperty("displayType", "input");
        JsonObject gap = new JsonObject();
        gap.addProperty("uuid", "gap1");
        gap.addProperty("answer", word);
        JsonObject gaps = new JsonObject();
        gaps.add("gap1", gap);
        item.add("clozedMap", gaps);
        BYFilecardCloze card = BYGsonParser.getInstance().fromJson(item, BYFilecardCloze.class);
        MeltaVex2.dataManager().getFilecardDAO().insertNewFilecard(card);
        return card;
    }

    /** Puts the lessons into the category's learn selection of the method, as the selection screen does. */
    public static void select(BYCategory category, int learnMethodId, BYLesson... lessons) {
        BYLearnSelection selection = MeltaVex2.dataManager().getLearnSelectionDAO().loadLearnSelection(category, learnMethodId);
        List<Long> ids = new ArrayList<>();
        for (BYLesson lesson : lessons) {
            ids.add(lesson.getLessonId());
        }
        selection.setLessonIds(ids);
        MeltaVex2.dataManager().getLearnSelectionDAO().updateLearnSelection(selection);
        MeltaVex2.dataManager().getStatisticsOverviewDAO().updateInSelection();
    }

    /** Sets a card's state in a learn method, as a synced learn method row and the sync's recount do. */
    public static void state(BYFilecard card, int learnMethodId, int box, long lastLearned) throws Exception {
        BYFilecardLearnMethod row = new BYFilecardLearnMethod();
        row.setFilecardId(card.getFilecardId());
        row.setLearnEngineId(learnMethodId);
        row.setCurrentBox(box);
        row.setActive(true);
        row.setLastLearned(lastLearned);
        row.setLastModified(System.currentTimeMillis());
        MeltaVex2.dataManager().getFilecardLearnMethodDAO().updateFilecardLearnMethod(row);
        MeltaVex2.dataManager().getStatisticsOverviewDAO().updateStatisticsOverviewTable();
    }

    public static int box(BYFilecard card, int learnMethodId) {
        return MeltaVex2.dataManager().getFilecardLearnMethodDAO()
                .loadFilecardLearnMethodAndFileCard(card.getFilecardId(), learnMethodId).getCurrentBox();
    }

    /** The first column of the first row of a query, as a long (0 for no row). */
    public static long query(String sql, Object... args) {
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = String.valueOf(args[i]);
        }
        Cursor cursor = MeltaVex2.dataManager().getDatabase().rawQuery(sql, strings);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** Writes the controller out and reads it back as BYLearningActivity's onPause and onResume do. */
    public static BYLearnController serialize(BYMessageReceiver ui) throws Exception {
        BYLearnController controller = BYLearnController.getInstance();
        controller.getSession().beginPause();
        controller.prepareForSerialization();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(controller);
        }
        BYLearnController restored;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            restored = (BYLearnController) in.readObject();
        }
        controller.setLearnControllerAfterRestore(restored);
        BYLearnController.getInstance().restoreLearnController(restored);
        BYLearnController.getInstance().addMessageReceiver(BYLearnController.RECEIVER_UI, ui);
        BYLearnController.getInstance().getSession().endPause();
        return BYLearnController.getInstance();
    }

    /** The controller is one shared instance: each test starts with a new one. */
    public static void resetController() throws Exception {
        Constructor<BYLearnController> constructor = BYLearnController.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        BYLearnController.getInstance().setLearnControllerAfterRestore(constructor.newInstance());
    }

    private LearnFixture() {
    }
}
