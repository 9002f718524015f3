/*
 * Part of the stand-in for the app's server (see MeltavexServerStub): the small sample content it
 * holds in memory, as JSON in the field names of the app's model classes. Every account gets its
 * own copy of the catalogue when it is created, and its uploads go into that copy.
 */
package serverstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

class ServerCatalogue {

    /** Last modified time of all sample content. */
    static final long CONTENT_TIME = 1700000000000L;

    /** The one media row with a file, and the file: a 4x4 red PNG. */
    static final long SAMPLE_MEDIA_CLOUD_ID = 4001;
    static final byte[] SAMPLE_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGO4YGAARwzEcQD4QxMBrujpGwAAAABJRU5ErkJggg==");

    /** The shop's product images by the name their imageUrl ends in: a 4x4 blue PNG for the course. */
    static final Map<String, byte[]> SHOP_IMAGES = Collections.singletonMap("english_course.png", Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGOQizoBRwzEcQD9oxQB2jyOrgAAAABJRU5ErkJggg=="));

    static final String TERMS_HTML = "<html><body><h1>Terms and conditions</h1>"
            + "<p>These are the sample terms of the local stand-in server.</p></body></html>";
    static final String WITHDRAWAL_HTML = "<html><body><h1>Right of withdrawal</h1>"
            + "<p>This is the sample withdrawal notice of the local stand-in server.</p></body></html>";

    /**
     * One account's content: per kind, the rows by key (the cloud id, for learn methods card and
     * method, for settings the key), and the media files by cloud id.
     */
    static class Store {
        final Map<String, Map<String, JsonObject>> rows = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        Map<String, JsonObject> kind(String kind) {
            Map<String, JsonObject> rowsOfKind = rows.get(kind);
            if (rowsOfKind == null) {
                rowsOfKind = new LinkedHashMap<>();
                rows.put(kind, rowsOfKind);
            }
            return rowsOfKind;
        }
    }

    static Store newStore() {
        Store store = new Store();
        JsonObject bufferSize = new JsonObject();
        bufferSize.addProperty("key", "activation_buffer_size");
        bufferSize.addProperty("value", 30);
        bufferSize.addProperty("lastModified", CONTENT_TIME);
        store.kind("settings").put("activation_buffer_size", bufferSize);
        store.files.put(String.valueOf(SAMPLE_MEDIA_CLOUD_ID), SAMPLE_PNG);

        put(store, "categories", category(1001, "Languages"));
        put(store, "categories", category(1002, "Science"));

        put(store, "lessons", lesson(2001, 1001, 0, 1, "English basics"));
        put(store, "lessons", lesson(2002, 1001, 2001, 1, "Verbs"));
        put(store, "lessons", lesson(2003, 1002, 0, 1, "Planets"));

        JsonObject text = filecard(3001, 2001, 0, 1, "What is \"Hallo\" in English?");
        text.addProperty("answer", "Hello");
        put(store, "filecards", text);

        JsonObject choiceCard = filecard(3002, 2003, 1, 1, "Which planet is the largest?");
        JsonArray choices = new JsonArray();
        choices.add(choice("Jupiter", true, "Jupiter is the largest planet."));
        choices.add(choice("Mars", false, ""));
        choices.add(choice("Venus", false, ""));
        choiceCard.add("choices", choices);
        put(store, "filecards", choiceCard);

        JsonObject cloze = filecard(3003, 2002, 2, 1, "Fill in the verb.");
        cloze.addProperty("answer", "I <input type=\"text\" uuid=\"gap-1\"/> to school every day.");
        cloze.addProperty("displayType", "default");
        JsonObject gap = new JsonObject();
        gap.addProperty("uuid", "gap-1");
        gap.addProperty("answer", "go");
        gap.addProperty("belongsTo", "");
        gap.addProperty("orderId", 1);
        JsonObject clozedMap = new JsonObject();
        clozedMap.add("gap-1", gap);
        cloze.add("clozedMap", clozedMap);
        put(store, "filecards", cloze);

        JsonObject picture = filecard(3004, 2003, 0, 2, "Which colour has the planet Mars? <img src=\"planet\"/>");
        picture.addProperty("answer", "Red");
        put(store, "filecards", picture);

        JsonObject media = content(SAMPLE_MEDIA_CLOUD_ID);
        media.addProperty("filecardCloudId", 3004);
        media.addProperty("filename", "planet");
        media.addProperty("type", "IMAGE");
        media.addProperty("originalName", "planet.png");
        put(store, "media", media);
        return store;
    }

    static JsonArray glossary() {
        JsonArray glossary = new JsonArray();
        glossary.add(glossaryEntry(5001, "Flashcard", "<p>A card with a question on one side and its answer on the other.</p>", "English"));
        glossary.add(glossaryEntry(5002, "Karteikarte", "<p>Eine Karte mit einer Frage auf der einen und der Antwort auf der anderen Seite.</p>", "German"));
        return glossary;
    }

    static JsonObject predictionParameters() {
        JsonObject normalize = new JsonObject();
        normalize.addProperty("id", 1);
        normalize.addProperty("mean", 0.5);
        normalize.addProperty("std", 0.25);
        JsonObject parameters = new JsonObject();
        parameters.add("normalize", array(normalize));
        parameters.add("offset", array(answerPair(1, 0.1, -0.1)));
        parameters.add("weight", array(answerPair(1, 0.8, -0.6)));
        return parameters;
    }

    static JsonArray shopCategories() {
        JsonObject languages = new JsonObject();
        languages.addProperty("name", "Languages");
        return array(languages);
    }

    static JsonArray shopProducts(String category, String baseUrl) {
        JsonArray products = new JsonArray();
        if ("Languages".equals(category)) {
            JsonObject product = new JsonObject();
            product.addProperty("productId", "com.meltavex.meltavex2.english_course");
            product.addProperty("name", "English course");
            product.addProperty("imageUrl", baseUrl + "/Shop/image/english_course.png");
            product.addProperty("summary", "<p>Everyday English in 200 cards.</p>");
            product.addProperty("description", "<p>Words and phrases for travelling, shopping and talking.</p>");
            products.add(product);
        }
        return products;
    }

    // ------------------------------------------------------------------------------------------

    private static void put(Store store, String kind, JsonObject row) {
        store.kind(kind).put(row.get("cloudId").getAsString(), row);
    }

    private static JsonObject content(long cloudId) {
        JsonObject row = new JsonObject();
        row.addProperty("cloudId", cloudId);
        row.addProperty("lastModified", CONTENT_TIME);
        row.addProperty("changed", false);
        row.addProperty("deleted", false);
        return row;
    }

    private static JsonObject category(long cloudId, String name) {
        JsonObject row = content(cloudId);
        row.addProperty("name", name);
        row.addProperty("commercialCategory", false);
        row.addProperty("examCategory", false);
        return row;
    }

    private static JsonObject lesson(long cloudId, long categoryCloudId, long superLessonCloudId, int orderId, String name) {
        JsonObject row = content(cloudId);
        row.addProperty("categoryCloudId", categoryCloudId);
        row.addProperty("superLessonCloudId", superLessonCloudId);
        row.addProperty("orderId", orderId);
        row.addProperty("name", name);
        row.addProperty("multimedia", false);
        row.addProperty("learnGroupExam_ref", 0);
        row.addProperty("demo", false);
        return row;
    }

    private static JsonObject filecard(long cloudId, long lessonCloudId, int spec, int orderId, String question) {
        JsonObject row = content(cloudId);
        row.addProperty("spec", spec);
        row.addProperty("lessonCloudId", lessonCloudId);
        row.addProperty("orderId", orderId);
        row.addProperty("question", question);
        row.addProperty("crib", "");
        row.addProperty("shareable", true);
        row.addProperty("casesensitive", false);
        row.addProperty("pretendPossibleAnswers", false);
        row.addProperty("favourite", false);
        row.addProperty("expirationDate", 0);
        return row;
    }

    private static JsonObject choice(String answer, boolean right, String explanation) {
        JsonObject choice = new JsonObject();
        choice.addProperty("answer", answer);
        choice.addProperty("right", right);
        choice.addProperty("explanation", explanation);
        return choice;
    }

    private static JsonObject glossaryEntry(long cloudId, String term, String definition, String language) {
        JsonObject entry = new JsonObject();
        entry.addProperty("cloudId", cloudId);
        entry.addProperty("term", term);
        entry.addProperty("definition", definition);
        entry.addProperty("language", language);
        entry.addProperty("lastModified", CONTENT_TIME);
        entry.addProperty("deleted", false);
        return entry;
    }

    private static JsonObject answerPair(long id, double right, double wrong) {
        JsonObject pair = new JsonObject();
        pair.addProperty("id", id);
        pair.addProperty("rightAnswered", right);
        pair.addProperty("wrongAnswered", wrong);
        return pair;
    }

    private static JsonArray array(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }
}
