package com.meltavex.meltavex2.logical.learnmethod;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYFilecardRepresentation;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.model.BYPredictionFeature;
import com.meltavex.meltavex2.model.BYPredictionLesson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Dies ist eine abstrakte Klasse, die alle von MeltaVex implementierten
 * Lernmethoden spezifiziert. Sie dient auch als Basisklasse für selbst
 * implementierte Lernmethoden.
 * 
 */
public abstract class BYLearnMethod implements BYMessageReceiver,Serializable {

    /**
     * Anzahl der Boxen für dieses Lernmodell.
     */
    public final static int NUMBER_OF_BOXES = 6;

    /** Anzahl an Karteikarten zu Beginn des Lernens. */
    protected int initialNumberOfFilecards;

    private boolean showStats;

    /** Zeigt an, ob das Lernen abgeschlossen wurde. */
    private boolean finishedLearning = false;

    BYLearnMethodVariant variant = BYLearnMethodVariant.ORIGIN;

    /**
     * Index n holds box n + 1: a card's getBox() is one-based, so its list is boxes.get(getBox() -
     * 1).
     */
    protected List<List<BYFilecardRepresentation>> boxes;

    private BYFilecardRepresentation currentFilecard;

    Map<Long, BYPredictionFeature> predictionFeatureMap;
    Map<Long, BYPredictionLesson> predictionLessonMap;

    /**
     * Erzeugt eine Instanz dieser Klasse mit sechs leeren Boxen für Karteikarten.
     * Erbende Klassen sollten in Ihren Konstruktoren diesen Standard-Konstruktor
     * aufrufen.
     */
    protected BYLearnMethod() {
        finishedLearning = false;
        variant = BYLearnMethodVariant.ORIGIN;
        // Statistics are shown after learning unless a caller turns this off.
        setShowStats(true);
        boxes = new ArrayList<>();
        for (int i = 0; i < NUMBER_OF_BOXES; i++) {
            boxes.add(new ArrayList<BYFilecardRepresentation>());
        }
        predictionFeatureMap = new HashMap<>();
        predictionLessonMap = new HashMap<>();
    }
    
    /**
     * Gibt die Anzahl an Karteikarten in der entsprechenden Box zurück.
     * 
     * @param n
     *            Zahl der entsprechenden Box im Lernmodell
     */
    public int numberOfFilecards(int n) {

        int i = 0;
        // n is a zero-based index here; an index outside the boxes yields 0 instead of throwing.
        if (n >= 0 && n < boxes.size()) {

            i = boxes.get(n).size();
        }

        return i;
    }

    /**
     * Markiert die aktuelle Karteikarte als richtig oder falsch beantwortet und
     * verschiebt sie in die entsprechende Box.
     */
    protected void markCurrentFilecard(boolean correct) {
        if (null != currentFilecard) {
            // The target box is computed while getBox() still returns the old box, which the
            // statistics call below also needs.
            int newBoxNumber = newBoxNumber(currentFilecard.getBox(), correct);
            // A lastLearned of 0 marks a card never learned before; it must be read before the
            // next line overwrites it.
            boolean initial = (currentFilecard.getLastLearned() == 0);
            currentFilecard.setLastLearned(new Date().getTime());
            // Must run before moveFilecard, which changes getBox() to the new box.
            MeltaVex2.dataManager().getStatisticsOverviewDAO().updateLesson(currentFilecard.getLessonId(), newBoxNumber, currentFilecard.getBox(), getLearnMethodId(), initial);
            moveFilecard(newBoxNumber);

            // Requires the card's feature and lesson entries to exist, which
            // loadPredictionFeaturesAndLessons creates for every card passed to insertFilecards.
            updatePredictionFeaturesAndLessons(correct, newBoxNumber);
        }
    }

    /**
     * Fügt eine Karteikarte in die jeweils als {@link BYFilecardRepresentation#getBox()} angegebene Box ein.
     * 
     * @param filecard Karteikarte
     */
    protected void insertFilecard(BYFilecardRepresentation filecard) {

        if (null != filecard) {

            int box = filecard.getBox();
            // Cards with a box outside 1..boxes.size() are dropped and not counted.
            if ((box >= 1) && (box <= boxes.size())) {
                setInitialNumberOfFilecards(getInitialNumberOfFilecards() + 1);
                // Removing first keeps a card at most once per box (by equals) and moves it to the
                // end; the counter above still grows on a re-insert.
                boxes.get(box - 1).remove(filecard);
                boxes.get(box - 1).add(filecard);
            }
        }
    }

    /**
     * Lädt die Karteikarten des übergebenen Categorysegments in die Abfrage-Liste
     * des Lernmodells.
     *
     * @param category      Category aus der die Karteikarten geladen werden sollen.
     * @param learnMethodId  Id der Lernmethode.
     * @param parentLesson  übergeordnete Lektion, in der sich die Karteikarten befinden.
     * @param onlyFavourites Flag, ob nur als Favorit markierte Karteikarten geladen werden sollen.
     */
    protected void loadFilecards(BYCategory category, int learnMethodId, BYLesson parentLesson, boolean onlyFavourites) {
        loadFilecards(category, learnMethodId, -1, parentLesson, onlyFavourites);
    }

    /**
     * Lädt die Karteikarten des übergebenen Categorysegments in die Abfrage-Liste
     * des Lernmodells.
     *
     * @param category     Category aus der die Karteikarten geladen werden sollen.
     * @param learnMethodId Id der Lernmethode.
     * @param lessonId     Id der Lektion aus der die Karteikarten geladen werden sollen.
     * @param parentLesson übergeordnete Lektion, in der sich die Karteikarten befinden.
     */
    protected void loadFilecards(BYCategory category, int learnMethodId, long lessonId, BYLesson parentLesson) {
        loadFilecards(category, learnMethodId, lessonId, parentLesson, false);
    }

    /**
     * Lädt die Karteikarten des übergebenen Categorysegments in die Abfrage-Liste
     * des Lernmodells.
     *
     * @param category      Category aus der die Karteikarten geladen werden sollen.
     * @param learnMethodId  Id der Lernmethode.
     * @param lessonId      Id der Lektion aus der die Karteikarten geladen werden sollen.
     * @param parentLesson  übergeordnete Lektion, in der sich die Karteikarten befinden.
     * @param onlyFavourites Flag, ob nur als Favorit markierte Karteikarten geladen werden sollen.
     */
    protected void loadFilecards(BYCategory category, int learnMethodId, long lessonId, BYLesson parentLesson, boolean onlyFavourites) {
        List<BYFilecardRepresentation> representations = MeltaVex2.dataManager().getFilecardLearnMethodDAO()
                .loadFilecardRepresentations(category, learnMethodId, lessonId, parentLesson, onlyFavourites);
        insertFilecards(representations);
    }

    /**
     * Prediction data is loaded for the whole list, including cards that insertFilecard rejected.
     */
    protected void insertFilecards(List<BYFilecardRepresentation> filecards) {
        for (BYFilecardRepresentation fc : filecards) {
            insertFilecard(fc);
        }
        loadPredictionFeaturesAndLessons(filecards);
    }

    /**
     * Every card gets a feature and every lesson an entry, created fresh when the DAO has none, so
     * later lookups find one; existing map entries are overwritten.
     */
    void loadPredictionFeaturesAndLessons(List<BYFilecardRepresentation> filecards) {
        Map<Long, BYPredictionFeature> featureMap = MeltaVex2.dataManager().getPredictionFeatureDAO().loadPredictionFeatures(filecards);
        Set<Long> lessonIdSet = new HashSet<>();

        int learnMethodId = getLearnMethodId();
        for (BYFilecardRepresentation filecard : filecards) {
            BYPredictionFeature feature = featureMap.get(filecard.getFilecardId());
            if(null == feature){
                feature = new BYPredictionFeature(filecard,learnMethodId);
            }
            predictionFeatureMap.put(filecard.getFilecardId(),feature);
            lessonIdSet.add(filecard.getLessonId());
        }

        Map<Long, BYPredictionLesson> lessonMap = MeltaVex2.dataManager().getPredictionLessonDAO().loadPredictionLessons(lessonIdSet.toArray());
        for (Long lessonId : lessonIdSet) {
            BYPredictionLesson lesson = lessonMap.get(lessonId);
            if(null == lesson){
                lesson = new BYPredictionLesson();
                lesson.setLessonId(lessonId);
            }
            predictionLessonMap.put(lessonId,lesson);
        }
    }

    /**
     * Verschiebt die aktuelle Karteikarte in die übergebene Box.
     * @param newBox neue Kastennummer.
     */
    protected void moveFilecard(int newBox) {
        // Requires a current card whose box lies within 1..boxes.size().
        boxes.get(currentFilecard.getBox() - 1).remove(currentFilecard);
        currentFilecard.setBox(newBox);
        boxes.get(currentFilecard.getBox() - 1).add(currentFilecard);
    }

    /**
     * Berechnet die nächste Kastennummer für eine Karteikarte.
     *
     * @param boxNumber aktuelle Kastennummer.
     * @param correct   Flag, ob die Antwort auf die Frage der Karteikarte richtig war.
     */
    protected int newBoxNumber(int boxNumber, boolean correct) {
        // Moves one step, clamped to 1..boxes.size(): box 3 correct gives 4, box 6 correct stays
        // 6, box 1 wrong stays 1.
        if (correct) {
            if (boxNumber < boxes.size()) {
                boxNumber += 1;
            }
        } else {
            if (boxNumber > 1) {
                boxNumber -= 1;
            }
        }
        return boxNumber;
    }

    /**
     * Gibt die anfängliche Anzahl an Karteikarten in dieser Lernmodell-Instanz zurück.
     */
    public int getInitialNumberOfFilecards() {
        return this.initialNumberOfFilecards;
    }

    /**
     * Setzt die anfängliche Anzahl an Karteikarten in dieser Lernmodell-Instanz.
     */
    public void setInitialNumberOfFilecards(int initialNumberOfFilecards) {
        this.initialNumberOfFilecards = initialNumberOfFilecards;
    }

    /**
     * Ist <code>true</code>, wenn nach dem Lernen die aktuellen Statistiken angezeigt werden. Standardmäßig <code>true</code>.
     */
    public boolean isShowStats() {
        return showStats;
    }

    /**
     * Zeigt an, ob nach dem Lernvorgang die Statistiken angezeigt werden sollen oder nicht.
     * @param showStats Flag, ob nach dem Lernvorgang die Statistiken angezeigt werden sollen.
     */
    public void setShowStats(boolean showStats) {
        this.showStats = showStats;
    }

    /**
     * id is the zero-based list index, not a card's one-based box number.
     */
    protected List<BYFilecardRepresentation> getBox(int id){
        return boxes.get(id);
    }
    
    protected BYFilecardRepresentation getCurrentFilecard(){
        return currentFilecard;
    }

    protected void setCurrentFilecard(BYFilecardRepresentation currentFilecard){
        this.currentFilecard = currentFilecard;
    }

    public boolean isFinishedLearning() {
        return finishedLearning;
    }

    /**
     * Every call persists all prediction data, whether the flag is set to true or false.
     */
    public void setFinishedLearning(boolean finishedLearning) {
        this.finishedLearning = finishedLearning;
        savePredictionFeaturesAndLessons();
    }

    @Override
    public void sendMessage(BYMessage msg) {
        // Both handled ids forward the same message to the controller; every other id is ignored.
        switch (msg.getMessageId()){
            case BYLearnController.MSG_NO_CARDS:
                BYLearnController.getInstance().sendMessage(new BYMessage(BYLearnController.RECEIVER_UI, BYLearnController.MSG_END_LEARNING));
                break;
            case BYLearnController.MSG_ABORT_LEARNING:
                BYLearnController.getInstance().sendMessage(new BYMessage(BYLearnController.RECEIVER_UI, BYLearnController.MSG_END_LEARNING));
                break;
            default:
                break;
        }
    }

    /**
     * Berechnet wie viele Karteien sich jeweils in der Box befinden.
     * @return Die Boxen als Array.
     */
    public int[] getNumberOfFilecardsInBoxes(){
        // Always NUMBER_OF_BOXES entries; entry i counts box i + 1.
        int[] boxStatistics = new int[BYLearnMethod.NUMBER_OF_BOXES];
        for (int i = 0; i < BYLearnMethod.NUMBER_OF_BOXES; i++) {
            boxStatistics[i] = getBox(i).size();
        }
        return boxStatistics;
    }

    public abstract int getLearnMethodId();

    /**
     * Ermittelt die nächste anzuzeigende Karteikarte.
     *
     * @return nächste Karteikarte.
     */
    protected abstract BYFilecardRepresentation nextFilecard();

    /**
     * Answer time and modification time share one timestamp; putting the objects back replaces
     * them with themselves.
     */
    private void updatePredictionFeaturesAndLessons(boolean correct, int newBoxNumber) {
        BYPredictionFeature feature = predictionFeatureMap.get(currentFilecard.getFilecardId());
        feature.setLastAnswered(System.currentTimeMillis());
        feature.setLastModified(feature.getLastAnswered());
        feature.answeredCard(correct);
        feature.setBox(newBoxNumber);
        predictionFeatureMap.put(feature.getFilecardId(),feature);

        BYPredictionLesson lesson = predictionLessonMap.get(currentFilecard.getLessonId());
        lesson.setLastModified(feature.getLastAnswered());
        lesson.answeredLesson(correct);
        predictionLessonMap.put(lesson.getLessonId(),lesson);
    }

    private void savePredictionFeaturesAndLessons(){
        MeltaVex2.dataManager().getPredictionFeatureDAO().savePredictionFeatures(predictionFeatureMap.values().toArray(new BYPredictionFeature[0]));
        MeltaVex2.dataManager().getPredictionLessonDAO().savePredictionLessons(predictionLessonMap.values().toArray(new BYPredictionLesson[0]));
    }

    /**
     * Requires a current card whose feature and lesson entries are loaded.
     */
    double getPrediction() {
        BYPredictionFeature feature = predictionFeatureMap.get(currentFilecard.getFilecardId());
        BYPredictionLesson lesson = predictionLessonMap.get(currentFilecard.getLessonId());
        return new BYLogit().calculatePrediction(feature, lesson).first;
    }
}
