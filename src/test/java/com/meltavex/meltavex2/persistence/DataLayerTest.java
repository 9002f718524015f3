package com.meltavex.meltavex2.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.util.BYGsonParser;
import com.meltavex.meltavex2.media.BYMediaManager;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYChoice;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardCloze;
import com.meltavex.meltavex2.model.BYFilecardMultipleChoice;
import com.meltavex.meltavex2.model.BYFilecardText;
import com.meltavex.meltavex2.model.BYGlossary;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.model.BYMedia;
import com.meltavex.meltavex2.model.BYUser;
import com.meltavex.meltavex2.persistence.db.BYDataManager;
import com.meltavex.meltavex2.ui.preferences.BYSharedPreferences;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/** The app's data layer, started from the manifest's application as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    static BYCategory category(String name) throws Exception {
        BYCategory category = new BYCategory();
        category.setName(name);
        MeltaVex2.dataManager().getCategoryDAO().saveCategory(category);
        return category;
    }

    static BYLesson lesson(BYCategory category, String name) throws Exception {
        BYLesson lesson = new BYLesson();
        lesson.setCategoryId(category.getCategoryId());
        lesson.setName(name);
        MeltaVex2.dataManager().getLessonDAO().saveLesson(lesson);
        return lesson;
    }

    static BYFilecardText textCard(BYLesson lesson, String question, String answer) throws Exception {
        BYFilecardText card = new BYFilecardText();
        card.setLessonId(lesson.getLessonId());
        card.setQuestion(question);
        card.setAnswer(answer);
        MeltaVex2.dataManager().getFilecardDAO().insertNewFilecard(card);
        return card;
    }

    @Test
    public void theStartCreatesTheDatabaseAndItsDaosStoreAndReadBack() throws Throwable {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MeltaVex2);
        BYDataManager data = MeltaVex2.dataManager();
        // the schema's default options
        assertEquals(Integer.valueOf(10), data.getSettingsDAO().loadIntegerValue("box_3_days"));

        BYCategory category = category("Biology");
        BYLesson lesson = lesson(category, "Cells");
        BYFilecardText text = textCard(lesson, "What is a cell?", "The unit of life");

        BYFilecardMultipleChoice choiceCard = new BYFilecardMultipleChoice();
        choiceCard.setLessonId(lesson.getLessonId());
        choiceCard.setQuestion("Which has a nucleus?");
        BYChoice right = new BYChoice();
        right.setAnswer("Eukaryote");
        right.setRight(true);
        BYChoice wrong = new BYChoice();
        wrong.setAnswer("Prokaryote");
        for (BYChoice choice : Arrays.asList(right, wrong)) {
            choice.setFilecard(choiceCard);
            choiceCard.addChoice(choice);
        }
        data.getFilecardDAO().insertNewFilecard(choiceCard);

        assertEquals("Biology", data.getCategoryDAO().loadCategoryForId(category.getCategoryId()).getName());
        assertEquals("Cells", data.getLessonDAO().loadLessonForId(lesson.getLessonId()).getName());
        List<BYFilecard> cards = data.getFilecardDAO().loadFilecards(lesson);
        assertEquals(2, cards.size());
        BYFilecardText loadedText = (BYFilecardText) data.getFilecardDAO().loadFilecardForId(text.getFilecardId());
        assertEquals("The unit of life", loadedText.getAnswer());
        BYFilecardMultipleChoice loadedChoice =
                (BYFilecardMultipleChoice) data.getFilecardDAO().loadFilecardForId(choiceCard.getFilecardId());
        List<BYChoice> choices = data.getFilecardDAO().loadChoices(loadedChoice);
        assertEquals(2, choices.size());
        assertTrue(choices.stream().anyMatch(c -> c.isRight() && c.getAnswer().equals("Eukaryote")));
        // every new card gets a row for each of the three learn methods, in box 1
        for (int method = 0; method < 3; method++) {
            assertEquals(1, data.getFilecardLearnMethodDAO()
                    .loadFilecardLearnMethodAndFileCard(text.getFilecardId(), method).getCurrentBox());
        }

        // media: the row, and the file written encrypted and read back
        BYMedia media = new BYMedia();
        media.setCloudId(77L);
        media.setFilecardId(text.getFilecardId());
        media.setFilename("m77");
        media.setOriginalName("cell.png");
        media.setType("IMAGE");
        data.getMediaDAO().saveMedia(media);
        try (OutputStream out = data.getMediaDAO().getOutputStreamToDiskForMedia(77L)) {
            out.write("picture bytes".getBytes(StandardCharsets.UTF_8));
        }
        File stored = new File(MeltaVex2.fileSystemDirectory, "m77.png");
        assertTrue(stored.exists());
        assertTrue(!"picture bytes".equals(FileUtils.readFileToString(stored, StandardCharsets.UTF_8)));
        String url = BYMediaManager.getInstance().generateDecryptedMediaToCache("m77");
        assertEquals("picture bytes", FileUtils.readFileToString(new File(android.net.Uri.parse(url).getPath()),
                StandardCharsets.UTF_8));
        assertEquals(1, data.getMediaDAO().loadMedias(text).size());

        BYGlossary glossary = new BYGlossary();
        glossary.setCloudId(5L);
        glossary.setTerm("Mitosis");
        glossary.setDefinition("<b>Cell</b> division");
        glossary.setLanguage(BYSharedPreferences.getLanguage());
        data.getGlossaryDAO().saveGlossaryEntry(glossary);
        assertEquals("Mitosis", data.getGlossaryDAO().searchGlossaryTerm("itos").get(0).getTerm());

        data.getSettingsDAO().saveValue(42, "filecards_per_day_longterm");
        assertEquals(Integer.valueOf(42), data.getSettingsDAO().loadIntegerValue("filecards_per_day_longterm"));

        BYUser user = new BYUser();
        user.setUsername("anna@example.org");
        user.setPassword("secret");
        user.setCloudId("c-1");
        data.getUserDAO().saveUser(user);
        assertEquals("anna@example.org", data.getUserDAO().loadUser().getUsername());
    }

    @Test
    public void aBatchInsertStoresNoCribOfThePreviousCard() throws Exception {
        BYLesson lesson = lesson(category("C"), "L");
        BYFilecardText withCrib = new BYFilecardText();
        withCrib.setLessonId(lesson.getLessonId());
        withCrib.setQuestion("q1");
        withCrib.setAnswer("a1");
        withCrib.setCrib("hint");
        BYFilecardText withoutCrib = new BYFilecardText();
        withoutCrib.setLessonId(lesson.getLessonId());
        withoutCrib.setQuestion("q2");
        withoutCrib.setAnswer("a2");
        MeltaVex2.dataManager().getFilecardDAO().saveFilecards(Arrays.asList(withCrib, withoutCrib));

        assertNull(MeltaVex2.dataManager().getFilecardDAO().loadFilecardForId(withoutCrib.getFilecardId()).getCrib());
    }

    @Test
    public void aClozeCardWithoutAnswerIsStoredWithAnEmptyOne() throws Exception {
        JsonObject item = new JsonObject();
        item.addProperty("lessonId", lesson(category("C"), "L").getLessonId());
        item.addProperty("question", "q");
        item.addProperty("displayType", "input");
        BYFilecardCloze cloze = BYGsonParser.getInstance().fromJson(item, BYFilecardCloze.class);
        MeltaVex2.dataManager().getFilecardDAO().saveFilecards(Arrays.asList(cloze));

        assertEquals("", ((BYFilecardCloze) MeltaVex2.dataManager().getFilecardDAO().loadFilecardForId(cloze.getFilecardId())).getAnswer());
    }

    @Test
    public void aCardsMediaAreFoundByTheCardNotByALobby() throws Throwable {
        BYFilecardText card = textCard(lesson(category("C"), "L"), "q", "a");
        BYMedia media = new BYMedia();
        media.setFilecardId(card.getFilecardId());
        media.setFilename("pic");
        media.setType("IMAGE");
        MeltaVex2.dataManager().getMediaDAO().saveMedia(media);

        assertEquals(1, MeltaVex2.dataManager().getMediaDAO().loadMedias(card).size());
    }

    @Test
    public void everyDaoWorksAgainAfterACloseAndReopen() throws Exception {
        BYFilecardText card = textCard(lesson(category("C"), "L"), "q", "a");
        BYDataManager data = MeltaVex2.dataManager();
        data.getFilecardLearnMethodDAO();
        data.getGlossaryDAO();
        data.close();

        data.open();
        assertEquals(1, data.getFilecardLearnMethodDAO()
                .loadFilecardLearnMethodAndFileCard(card.getFilecardId(), 0).getCurrentBox());
        assertEquals(0, data.getGlossaryDAO().loadGlossary().size());
    }

    @Test
    public void anUpgradeThroughVersion26KeepsEveryLearnMethodForLessonsMadeLater() throws Exception {
        BYDataManager data = MeltaVex2.dataManager();
        data.getDatabase().execSQL("PRAGMA user_version = 26");
        data.close();
        data.open();

        BYLesson lesson = lesson(category("C"), "L");
        textCard(lesson, "q", "a");
        for (int method = 0; method < 3; method++) {
            assertEquals(1, data.getStatisticsOverviewDAO().countCardsInLessons(Arrays.asList(lesson.getLessonId()), method, false));
        }
    }
}
