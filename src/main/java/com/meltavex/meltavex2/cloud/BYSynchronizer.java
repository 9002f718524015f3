package com.meltavex.meltavex2.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.authorization.BYAuthorityManager;
import com.meltavex.meltavex2.cloud.util.BYGsonParser;
import com.meltavex.meltavex2.crypto.CryptoManager;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYChoice;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardCloze;
import com.meltavex.meltavex2.model.BYFilecardLearnMethod;
import com.meltavex.meltavex2.model.BYFilecardMultipleChoice;
import com.meltavex.meltavex2.model.BYFilecardText;
import com.meltavex.meltavex2.model.BYFilecardUserData;
import com.meltavex.meltavex2.model.BYGlossary;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.model.BYMedia;
import com.meltavex.meltavex2.model.BYPredictionNormalize;
import com.meltavex.meltavex2.model.BYPredictionOffset;
import com.meltavex.meltavex2.model.BYPredictionWeight;
import com.meltavex.meltavex2.persistence.dao.BYCategoryDAO;
import com.meltavex.meltavex2.persistence.dao.BYFilecardDAO;
import com.meltavex.meltavex2.persistence.dao.BYFilecardUserDataDAO;
import com.meltavex.meltavex2.persistence.dao.BYLessonDAO;
import com.meltavex.meltavex2.persistence.dao.BYMediaDAO;
import com.meltavex.meltavex2.persistence.dao.BYSettingsDAO;
import com.meltavex.meltavex2.persistence.db.BYDataManager;
import com.meltavex.meltavex2.ui.preferences.BYSharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;

/**
 * The work of one synchronisation with the server, used by BYSynchronizerService.
 * <p>
 * Upload sends the rows changed or deleted on this device (categories, lessons, filecards with
 * their choices and cloze items, media rows) and the learning data (learn-method states,
 * statistics, favourites, answer statistics) and the changed settings; rows new to the server get
 * the cloud ids it answers, and new media their files, then the changed flags are cleared.
 * <p>
 * Download sends, per kind, the listing of cloud ids and times this device holds (the DAOs'
 * send...ForSync) and stores what the server answers as new or newer: categories, lessons,
 * filecards, learn-method states, favourites, media rows and their files, then the glossary since
 * its newest entry, the settings (but for those changed here later), the user's rights and the
 * prediction parameters.
 * <p>
 * The wire format is the Gson form of the model classes; a filecard also carries its "spec" (0
 * text, 1 multiple choice, 2 cloze), and uploaded rows carry "localId" (and the cloud ids of the
 * rows they belong to) so the server can answer {"cloudIds":[{"localId":…,"cloudId":…}]}. Every
 * download answer is {"items":[…]}.
 */
class BYSynchronizer {

    /** Called after each step; may throw CancellationException to stop the sync. */
    interface StepListener {
        void onStepDone();
    }

    private interface ListingWriter {
        void write(OutputStream outputStream) throws Exception;
    }

    /** Gives an uploaded row of one kind the cloud id the server answered, for newToServer. */
    private interface CloudIdSetter<T> {
        void setCloudId(T row, Long cloudId);
    }

    static final int UPLOAD_STEPS = 6;
    static final int DOWNLOAD_STEPS = 11;

    private final BYRESTConnector connector;
    private final StepListener listener;
    private final Gson gson = BYGsonParser.getInstance();
    private final BYDataManager data = MeltaVex2.dataManager();

    BYSynchronizer(BYRESTConnector connector, StepListener listener) {
        this.connector = connector;
        this.listener = listener;
    }

    void upload() throws Exception {
        uploadCategories();
        listener.onStepDone();
        uploadLessons();
        listener.onStepDone();
        uploadFilecards();
        listener.onStepDone();
        uploadMedia();
        listener.onStepDone();
        uploadLearningData();
        listener.onStepDone();
        uploadSettings();
        listener.onStepDone();
    }

    void download() throws Exception {
        downloadCategories();
        listener.onStepDone();
        downloadLessons();
        listener.onStepDone();
        downloadFilecards();
        listener.onStepDone();
        downloadLearnMethods();
        listener.onStepDone();
        downloadUserData();
        listener.onStepDone();
        downloadMediaRows();
        listener.onStepDone();
        downloadMediaFiles();
        listener.onStepDone();
        downloadGlossary();
        listener.onStepDone();
        downloadSettings();
        listener.onStepDone();
        downloadRights();
        listener.onStepDone();
        downloadPredictionParameters();
        data.getStatisticsOverviewDAO().updateStatisticsOverviewTable();
        listener.onStepDone();
    }

    /**
     * Fetches the files of a game lobby's media that are not on this device yet.
     */
    void downloadLobbyMedia(String lobbyId) throws Exception {
        JsonObject listing = JsonParser.parseString(listing(new ListingWriter() {
            @Override
            public void write(OutputStream outputStream) throws Exception {
                data.getMediaDAO().sendMediaBinariesForLobbyId(outputStream, lobbyId);
            }
        })).getAsJsonObject();
        for (JsonElement media : listing.getAsJsonArray("media")) {
            listener.onStepDone();
            fetchMediaFile(media.getAsJsonObject().get("cloudID").getAsLong());
        }
    }

    // ------------------------------------------------------------------------------------------
    // upload

    private void uploadCategories() throws Exception {
        BYCategoryDAO dao = data.getCategoryDAO();
        List<BYCategory> changed = dao.loadCategoriessForUpload();
        List<Map<String, Long>> deleted = dao.loadDeletedCategoriesForUpload();
        if (!changed.isEmpty() || !deleted.isEmpty()) {
            JsonArray items = new JsonArray();
            for (BYCategory category : changed) {
                items.add(tree(category, category.getCategoryId()));
            }
            dao.updateCategories(newToServer(changed, items, upload("categories", items, deleted), new CloudIdSetter<BYCategory>() {
                @Override
                public void setCloudId(BYCategory row, Long cloudId) {
                    row.setCloudId(cloudId);
                }
            }));
        }
        dao.removeChangedFlags();
        dao.removeDeletedChangedFlags();
    }

    private void uploadLessons() throws Exception {
        BYLessonDAO dao = data.getLessonDAO();
        List<BYLesson> changed = dao.loadLessonsForUpload();
        List<Map<String, Long>> deleted = dao.loadDeletedLessonsForUpload();
        if (!changed.isEmpty() || !deleted.isEmpty()) {
            Map<Long, Long> categoryCloudIds = invert(data.getCategoryDAO().loadCategoryIDsWithCloudId());
            Map<Long, Long> lessonCloudIds = invert(dao.loadLessonIDsWithCloudId());
            JsonArray items = new JsonArray();
            for (BYLesson lesson : changed) {
                JsonObject item = tree(lesson, lesson.getLessonId());
                item.addProperty("categoryCloudId", categoryCloudIds.get(lesson.getCategoryId()));
                // A parent that is new itself has no cloud id yet; the server finds it by its
                // local id among the uploaded lessons.
                item.addProperty("superLessonCloudId", lessonCloudIds.get(lesson.getSuperLessonId()));
                item.addProperty("superLessonLocalId", lesson.getSuperLessonId());
                items.add(item);
            }
            dao.updateLessons(newToServer(changed, items, upload("lessons", items, deleted), new CloudIdSetter<BYLesson>() {
                @Override
                public void setCloudId(BYLesson row, Long cloudId) {
                    row.setCloudId(cloudId);
                }
            }));
        }
        dao.removeChangedFlags();
        dao.removeDeletedChangedFlags();
    }

    private void uploadFilecards() throws Exception {
        BYFilecardDAO dao = data.getFilecardDAO();
        List<BYFilecard> changed = dao.loadFilecardsForUpload();
        List<Map<String, Long>> deleted = dao.loadDeletedFilecardsForUpload();
        if (!changed.isEmpty() || !deleted.isEmpty()) {
            Map<Long, Long> lessonCloudIds = invert(data.getLessonDAO().loadLessonIDsWithCloudId());
            JsonArray items = new JsonArray();
            for (BYFilecard filecard : changed) {
                // The choices go along, and stay on the card for the update below, which
                // rewrites them.
                if (filecard instanceof BYFilecardMultipleChoice) {
                    BYFilecardMultipleChoice multipleChoice = (BYFilecardMultipleChoice) filecard;
                    multipleChoice.setChoices(dao.loadChoices(multipleChoice));
                }
                JsonObject item = tree(filecard, filecard.getFilecardId());
                item.addProperty("spec", specOf(filecard));
                item.addProperty("lessonCloudId", lessonCloudIds.get(filecard.getLessonId()));
                if (filecard instanceof BYFilecardCloze) {
                    item.add("clozedMap", gson.toJsonTree(dao.loadClozeInputItems((BYFilecardCloze) filecard)));
                }
                items.add(item);
            }
            for (BYFilecard filecard : newToServer(changed, items, upload("filecards", items, deleted), new CloudIdSetter<BYFilecard>() {
                @Override
                public void setCloudId(BYFilecard row, Long cloudId) {
                    row.setCloudId(cloudId);
                }
            })) {
                dao.updateFilecard(filecard);
            }
        }
        dao.removeChangedFlags();
        dao.removeDeletedChangedFlags();
    }

    private void uploadMedia() throws Exception {
        BYMediaDAO dao = data.getMediaDAO();
        List<BYMedia> changed = dao.loadMediasForUpload();
        List<Map<String, Long>> deleted = dao.loadDeletedMediasForUpload();
        if (!changed.isEmpty() || !deleted.isEmpty()) {
            Map<Long, Long> filecardCloudIds = invert(data.getFilecardDAO().loadCardIDsWithCloudId());
            JsonArray items = new JsonArray();
            for (BYMedia media : changed) {
                JsonObject item = tree(media, media.getMediaId());
                item.addProperty("filecardCloudId", filecardCloudIds.get(media.getFilecardId()));
                items.add(item);
            }
            List<BYMedia> fresh = newToServer(changed, items, upload("media", items, deleted), new CloudIdSetter<BYMedia>() {
                @Override
                public void setCloudId(BYMedia row, Long cloudId) {
                    row.setCloudId(cloudId);
                }
            });
            dao.updateMedias(fresh);
            for (BYMedia media : fresh) {
                File file = new File(MeltaVex2.fileSystemDirectory, media.getFilename() + dao.getExtensionFromMedia(media));
                connector.upload("/Sync/media/" + media.getCloudId(),
                        CryptoManager.getInstance().createDecryptInputStream(new FileInputStream(file)));
            }
        }
        dao.removeChangedFlags();
        dao.removeDeletedChangedFlags();
    }

    /**
     * Learn-method states, statistics and favourites of the cards, and the answer statistics,
     * which are cleared once the server has them.
     */
    private void uploadLearningData() throws Exception {
        List<BYFilecardLearnMethod> learnMethods = data.getFilecardLearnMethodDAO().loadFilecardLearnMethods(true);
        List<?> statistics = data.getFilecardStatisticsDAO().loadFilecardStatisticsList(true);
        List<BYFilecardUserData> userData = data.getFilecardUserDataDAO().loadFilecardUserDataList(true);
        List<?> answers = data.getAnswerStatisticsDAO().loadAnswerStatisticsList();
        List<?> details = data.getAnswerStatisticsDetailsDAO().loadAnswerStatisticsDetails();
        if (learnMethods.isEmpty() && statistics.isEmpty() && userData.isEmpty() && answers.isEmpty()
                && details.isEmpty()) {
            return;
        }
        JsonObject body = new JsonObject();
        body.add("learnMethods", gson.toJsonTree(learnMethods));
        body.add("statistics", gson.toJsonTree(statistics));
        body.add("userData", gson.toJsonTree(userData));
        body.add("answerStatistics", gson.toJsonTree(answers));
        body.add("answerStatisticsDetails", gson.toJsonTree(details));
        JsonObject answer = post("/Sync/upload/learning", body.toString());

        // The server answers the cloud ids of the favourites by the cloud id of their card.
        Map<Long, Long> userDataCloudIds = cloudIds(answer, "userDataCloudIds", "filecardCloudId");
        for (BYFilecardUserData entry : userData) {
            Long cloudId = userDataCloudIds.get(entry.getFilecardCloudId());
            if (cloudId != null) {
                entry.setCloudId(cloudId);
            }
            entry.setChanged(false);
        }
        data.getFilecardUserDataDAO().updateFilecardUserData(userData);
        data.getFilecardLearnMethodDAO().removeChangedFlags();
        data.getFilecardStatisticsDAO().removeChangedFlags();
        data.getAnswerStatisticsDAO().clearAnswerStatisticsTable();
        data.getAnswerStatisticsDetailsDAO().clearTable();
    }

    private void uploadSettings() throws Exception {
        BYSettingsDAO dao = data.getSettingsDAO();
        post("/Sync/upload/settings", listing(new ListingWriter() {
            @Override
            public void write(OutputStream outputStream) throws Exception {
                dao.sendChangedSettingsForSync(outputStream);
            }
        }));
        dao.removeChangedFlags();
    }

    private JsonObject upload(String kind, JsonArray items, List<Map<String, Long>> deleted) throws Exception {
        JsonObject body = new JsonObject();
        body.add("items", items);
        body.add("deleted", gson.toJsonTree(deleted));
        return post("/Sync/upload/" + kind, body.toString());
    }

    // ------------------------------------------------------------------------------------------
    // download

    private void downloadCategories() throws Exception {
        BYCategoryDAO dao = data.getCategoryDAO();
        List<BYCategory> fresh = new ArrayList<>();
        List<BYCategory> known = new ArrayList<>();
        for (JsonElement item : download("categories", listing(new ListingWriter() {
            @Override
            public void write(OutputStream outputStream) throws Exception {
                dao.sendCategoriesForSync(outputStream);
            }
        }))) {
            BYCategory category = gson.fromJson(item, BYCategory.class);
            category.setChanged(false);
            Long id = dao.loadIdForCloudId(category.getCloudId());
            if (id != null) {
                category.setCategoryId(id);
                known.add(category);
            } else if (!category.isDeleted()) {
                fresh.add(category);
            }
        }
        dao.saveCategories(fresh);
        dao.updateCategories(known);
    }

    /**
     * The lesson DAO places each lesson by the cloud ids of its category and parent lesson and
     * updates the lessons it knows already.
     */
    private void downloadLessons() throws Exception {
        BYLessonDAO dao = data.getLessonDAO();
        List<BYLesson> lessons = new ArrayList<>();
        for (JsonElement item : download("lessons", listing(new ListingWriter() {
            @Override
            public void write(OutputStream outputStream) throws Exception {
                dao.sendLessonsForSync(outputStream);
            }
        }))) {
            BYLesson lesson = gson.fromJson(item, BYLesson.class);
            lesson.setChanged(false);
            lessons.add(lesson);
        }
        dao.saveLessons(lessons);
    }

    private void downloadFilecards() throws Exception {
        BYFilecardDAO dao = data.getFilecardDAO();
        Map<Long, Long> lessonIds = data.getLessonDAO().loadLessonIDsWithCloudId();
        List<BYFilecard> fresh = new ArrayList<>();
        for (JsonElement item : download("filecards", listing(new ListingWriter() {
            @Override
            public void write(OutputStream outputStream) throws Exception {
                dao.sendFilecardsForSync(outputStream);
            }
        }))) {
            BYFilecard filecard = filecardFrom(item.getAsJsonObject());
            filecard.setChanged(false);
            Long lessonId = lessonIds.get(filecard.getLessonCloudId());
            if (lessonId == null) {
                BYLogger.log(getClass().getName(), BYLogSettings.Module.SYNC, BYLogSettings.Level.w,
                        "Filecard " + filecard.getCloudId() + " of an unknown lesson skipped");
                continue;
            }
            filecard.setLessonId(lessonId);
            if (filecard instanceof BYFilecardMultipleChoice) {
                for (BYChoice choice : ((BYFilecardMultipleChoice) filecard).getChoices()) {
                    choice.setFilecard((BYFilecardMultipleChoice) filecard);
                }
            }
            Long id = dao.loadIdForCloudId(filecard.getCloudId());
            if (id != null) {
                filecard.setFilecardId(id);
                dao.updateFilecard(filecard);
            } else if (!filecard.isDeleted()) {
                fresh.add(filecard);
            }
        }
        dao.saveFilecards(fresh);
        // New cards need their rows of each learn method; expired cards are switched off, and
        // parents of live content come back.
        data.getFilecardLearnMethodDAO().fillEmptyRows();
        dao.disableExpiredFilecards();
        data.getLessonDAO().reactivateLessons();
        data.getCategoryDAO().reactivateCategories();
    }

    private void downloadLearnMethods() throws Exception {
        JsonArray items = download("learnMethods", listing(new ListingWriter() {
            @Override
            public void write(OutputStream outputStream) throws Exception {
                data.getFilecardLearnMethodDAO().sendFilecardLearningMethodsForSync(outputStream);
            }
        }));
        List<BYFilecardLearnMethod> learnMethods = gson.fromJson(items,
                new TypeToken<List<BYFilecardLearnMethod>>() {
                }.getType());
        for (BYFilecardLearnMethod learnMethod : learnMethods) {
            learnMethod.setChanged(false);
        }
        data.getFilecardLearnMethodDAO().synchronizeFilecardLearnMethods(learnMethods);
    }

    private void downloadUserData() throws Exception {
        BYFilecardUserDataDAO dao = data.getFilecardUserDataDAO();
        JsonArray items = download("userData", listing(new ListingWriter() {
            @Override
            public void write(OutputStream outputStream) throws Exception {
                dao.sendFilecardUserDataForSync(outputStream);
            }
        }));
        List<BYFilecardUserData> userData = gson.fromJson(items, new TypeToken<List<BYFilecardUserData>>() {
        }.getType());
        for (BYFilecardUserData entry : userData) {
            entry.setChanged(false);
        }
        dao.synchronizeFilecardUserData(userData, data.getFilecardDAO().loadCardIDsWithCloudId());
    }

    private void downloadMediaRows() throws Exception {
        BYMediaDAO dao = data.getMediaDAO();
        Map<Long, Long> filecardIds = data.getFilecardDAO().loadCardIDsWithCloudId();
        List<BYMedia> fresh = new ArrayList<>();
        List<BYMedia> known = new ArrayList<>();
        for (JsonElement item : download("media", listing(new ListingWriter() {
            @Override
            public void write(OutputStream outputStream) throws Exception {
                dao.sendMediaForSync(outputStream);
            }
        }))) {
            BYMedia media = gson.fromJson(item, BYMedia.class);
            media.setChanged(false);
            if (media.getFilecardCloudId() != null) {
                Long filecardId = filecardIds.get(media.getFilecardCloudId());
                if (filecardId == null) {
                    continue;
                }
                media.setFilecardId(filecardId);
            }
            BYMedia stored = dao.loadMediaForCloudId(media.getCloudId());
            if (stored != null) {
                media.setMediaId(stored.getMediaId());
                known.add(media);
            } else if (!media.isDeleted()) {
                fresh.add(media);
            }
        }
        dao.saveMedias(fresh);
        dao.updateMedias(known);
    }

    /**
     * Sends the media whose files are here and fetches the files the server names as missing.
     */
    private void downloadMediaFiles() throws Exception {
        for (JsonElement cloudId : download("mediaFiles", listing(new ListingWriter() {
            @Override
            public void write(OutputStream outputStream) throws Exception {
                data.getMediaDAO().sendMediaBinariesForSync(outputStream);
            }
        }))) {
            fetchMediaFile(cloudId.getAsLong());
        }
    }

    private void fetchMediaFile(long cloudId) throws Exception {
        BYMediaDAO dao = data.getMediaDAO();
        OutputStream target = dao.getOutputStreamToDiskForMedia(cloudId);
        if (target == null) {
            return;
        }
        try {
            connector.download("/Sync/media/" + cloudId, target);
        } catch (Exception e) {
            // A broken file would count as present from now on.
            dao.deleteDataFromFileSystem(dao.loadMediaForCloudId(cloudId));
            throw e;
        }
    }

    private void downloadGlossary() throws Exception {
        long since = data.getGlossaryDAO().getLastUpdatedTimeStamp();
        JsonArray items = get("/Sync/glossary?since=" + since + "&language="
                + BYRESTConnector.encode(BYSharedPreferences.getLanguage())).getAsJsonArray("items");
        List<BYGlossary> glossary = gson.fromJson(items, new TypeToken<List<BYGlossary>>() {
        }.getType());
        data.getGlossaryDAO().saveGlossary(glossary);
    }

    private void downloadSettings() throws Exception {
        for (JsonElement item : get("/Sync/settings").getAsJsonArray("items")) {
            JsonObject setting = item.getAsJsonObject();
            data.getSettingsDAO().saveSyncedValue(setting.get("key").getAsString(), setting.get("value").getAsString(),
                    setting.get("lastModified").getAsLong());
        }
    }

    private void downloadRights() throws Exception {
        List<BYAuthorityManager.Authority> authorities = gson.fromJson(get("/Sync/rights").getAsJsonArray("items"),
                new TypeToken<List<BYAuthorityManager.Authority>>() {
                }.getType());
        BYAuthorityManager.getInstance().saveAuthorities(authorities);
    }

    private void downloadPredictionParameters() throws Exception {
        JsonObject parameters = get("/Sync/prediction");
        for (JsonElement normalize : parameters.getAsJsonArray("normalize")) {
            data.getPredictionNormalizeDAO().savePredictionNormalize(gson.fromJson(normalize, BYPredictionNormalize.class));
        }
        for (JsonElement offset : parameters.getAsJsonArray("offset")) {
            data.getPredictionOffsetDAO().savePredictionOffset(gson.fromJson(offset, BYPredictionOffset.class));
        }
        for (JsonElement weight : parameters.getAsJsonArray("weight")) {
            data.getPredictionWeightDAO().savePredictionWeight(gson.fromJson(weight, BYPredictionWeight.class));
        }
    }

    private JsonArray download(String kind, String listing) throws Exception {
        return post("/Sync/download/" + kind, listing).getAsJsonArray("items");
    }

    // ------------------------------------------------------------------------------------------
    // helpers

    private JsonObject post(String path, String body) throws Exception {
        return connector.requestJson("POST", path, body).getAsJsonObject();
    }

    private JsonObject get(String path) throws Exception {
        return connector.requestJson("GET", path, null).getAsJsonObject();
    }

    private String listing(ListingWriter writer) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.write(out);
        return out.toString("UTF-8");
    }

    private JsonObject tree(Object model, Long localId) {
        JsonObject item = gson.toJsonTree(model).getAsJsonObject();
        item.addProperty("localId", localId);
        return item;
    }

    private static int specOf(BYFilecard filecard) {
        if (filecard instanceof BYFilecardMultipleChoice) {
            return 1;
        }
        return filecard instanceof BYFilecardCloze ? 2 : 0;
    }

    private BYFilecard filecardFrom(JsonObject item) {
        int spec = item.has("spec") ? item.get("spec").getAsInt() : 0;
        Type type = spec == 1 ? BYFilecardMultipleChoice.class : spec == 2 ? BYFilecardCloze.class : BYFilecardText.class;
        return gson.fromJson(item, type);
    }

    /**
     * The uploaded rows that had no cloud id and got one in the answer
     * {"cloudIds":[{"localId":…,"cloudId":…}]}, with it set; items are the rows as sent, in order.
     */
    private static <T> List<T> newToServer(List<T> changed, JsonArray items, JsonObject answer, CloudIdSetter<T> ids) {
        Map<Long, Long> cloudIds = cloudIds(answer, "cloudIds", "localId");
        List<T> fresh = new ArrayList<>();
        for (int i = 0; i < changed.size(); i++) {
            JsonObject item = items.get(i).getAsJsonObject();
            Long cloudId = cloudIds.get(item.get("localId").getAsLong());
            if ((!item.has("cloudId") || item.get("cloudId").isJsonNull()) && cloudId != null) {
                ids.setCloudId(changed.get(i), cloudId);
                fresh.add(changed.get(i));
            }
        }
        return fresh;
    }

    /**
     * Reads the answer's array of {key:…,"cloudId":…} into key → cloud id.
     */
    private static Map<Long, Long> cloudIds(JsonObject answer, String array, String key) {
        Map<Long, Long> cloudIds = new HashMap<>();
        if (answer.has(array)) {
            for (JsonElement entry : answer.getAsJsonArray(array)) {
                JsonObject pair = entry.getAsJsonObject();
                cloudIds.put(pair.get(key).getAsLong(), pair.get("cloudId").getAsLong());
            }
        }
        return cloudIds;
    }

    /**
     * Turns cloud id → local id into local id → cloud id, leaving out rows without a cloud id.
     */
    private static Map<Long, Long> invert(Map<Long, Long> cloudToLocal) {
        Map<Long, Long> localToCloud = new HashMap<>();
        for (Map.Entry<Long, Long> entry : cloudToLocal.entrySet()) {
            if (entry.getKey() != null && entry.getKey() != 0) {
                localToCloud.put(entry.getValue(), entry.getKey());
            }
        }
        return localToCloud;
    }

    /**
     * Thrown by the step listener when the sync was aborted.
     */
    static CancellationException aborted() {
        return new CancellationException("sync aborted");
    }
}
