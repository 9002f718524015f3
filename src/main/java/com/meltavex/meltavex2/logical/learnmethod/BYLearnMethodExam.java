/*
 * Runs an exam in which each loaded card is asked from one sequence, either in lesson order or
 * shuffled once, and each wrong answer is collected in notKnownFilecards. loadFilecards walks the
 * lesson tree and hands each lesson's cards to insertFilecard, and nextFilecard then takes cards
 * from the front of the sequence until it is empty. After that, MSG_NO_CARDS leads to
 * onFinishLearning, and MSG_REPEAT_WRONG_ANSWERED starts a new pass over only the wrongly answered
 * cards.
 */
package com.meltavex.meltavex2.logical.learnmethod;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYFilecardRepresentation;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.persistence.dao.BYLessonDAO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Konkrete Implementierung des Prüfungslernmethode.
 * 
 */
public class BYLearnMethodExam extends BYLearnMethod {

    public enum SequenceType {
        ORDERED,
        RANDOM,
    }

    /**
     * Cards still to ask in this pass; nextFilecard removes from the front, so the list order is
     * the question order.
     */
    private List<BYFilecardRepresentation> sequence = new ArrayList<>();
    private List<BYFilecardRepresentation> notKnownFilecards = new ArrayList<>();
    /**
     * Set after the first shuffle and never reset, so a RANDOM exam shuffles only its first pass;
     * a repeat pass keeps the order in which the cards were answered wrongly.
     */
    private boolean mixed = false;
    protected SequenceType sequenceType = SequenceType.ORDERED;

    protected BYLearnMethodExam(SequenceType type) {
        this.sequenceType = type;
    }

    @Override
    protected BYFilecardRepresentation nextFilecard() {
        // An empty sequence ends the pass; learning counts as finished only when no card was
        // wrong, and setFinishedLearning also saves the prediction data.
        if (sequence.isEmpty()) {
            setCurrentFilecard(null);
            if (notKnownFilecards.isEmpty())
                setFinishedLearning(true);
            return null;
        }

        if (!mixed && sequenceType == SequenceType.RANDOM) {
            Collections.shuffle(sequence);
            mixed = true;
        }

        BYFilecardRepresentation returnFilecard = sequence.remove(0);
        setCurrentFilecard(returnFilecard);
        return returnFilecard;
    }

    @Override
    protected void insertFilecard(BYFilecardRepresentation filecard) {

        if (filecard != null) {

            int box = filecard.getBox();

            if (!filecard.isActive()) {
                filecard.setActive(true);
            }

            // Unlike the base method, the card is not removed before adding, and it joins the
            // sequence and the count even when its box lies outside 1 to 6.
            if ((box >= 1) && (box <= BYLearnMethod.NUMBER_OF_BOXES)) {
                getBox(box - 1).add(filecard);
            }
            sequence.add(filecard);
            setInitialNumberOfFilecards(getInitialNumberOfFilecards() + 1);
        }
    }

    /**
     * Instead of one lesson, starts from the lessons with cards at root level (id 0) and from all
     * top-level lessons, then walks down the tree.
     */
    @Override
    protected void loadFilecards(BYCategory category, int learnMethodId, BYLesson parentLesson, boolean onlyFavourites) {
        BYLessonDAO lessonDao = MeltaVex2.dataManager().getLessonDAO();
        List<BYLesson> lessonsWithFilecards = lessonDao.loadLessonForLearnSelection(category, learnMethodId, 0);
        List<BYLesson> lessons = lessonDao.loadLessons(new BYLesson(), false);
        addFileCardToSequence(lessonsWithFilecards, lessons, category, learnMethodId, lessonDao, parentLesson, onlyFavourites);
    }

    private void addFileCardToSequence(List<BYLesson> lessonsWithFileCards, List<BYLesson> lessons, BYCategory category, int learnMethodId, BYLessonDAO lessonDao, BYLesson parentLesson,
            boolean onlyFavourites) {
        // Each lesson's own cards are loaded before its sublessons, so an ordered exam asks cards
        // in this sorted depth-first order.
        Collections.sort(lessons);
        for (int i = 0; i < lessons.size(); i++) {
            if (lessonsWithFileCards.contains(lessons.get(i))) {
                loadFilecards(category, learnMethodId, lessons.get(i).getLessonId(), parentLesson, onlyFavourites);
            }
            // Unterlektionen rekursiv durchlaufen
            addFileCardToSequence(MeltaVex2.dataManager().getLessonDAO().loadLessonForLearnSelection(category, learnMethodId, lessons.get(i).getLessonId()),
                    lessonDao.loadLessons(lessons.get(i), false), category, learnMethodId, lessonDao, parentLesson, onlyFavourites);
        }
    }

    @Override
    protected void markCurrentFilecard(boolean correct) {
        // The base call moves the card but keeps it as the current card, so the card added here is
        // the one just answered, now in its lower box.
        super.markCurrentFilecard(correct);
        if (!correct)
            notKnownFilecards.add(getCurrentFilecard());

    }

    public void onFinishLearning() {
        BYMessage newMsg;
        if (notKnownFilecards.size() > 0) {
            newMsg = new BYMessage(BYLearnController.RECEIVER_UI, BYLearnController.MSG_CHOOSE_OPTIONS_ON_FINISH_EXAM);
        } else {
            newMsg = new BYMessage(BYLearnController.RECEIVER_UI, BYLearnController.MSG_EXAM_FINISHED);
        }
        BYLearnController.getInstance().sendMessage(newMsg);
    }

    @Override
    public void sendMessage(BYMessage msg) {
        switch (msg.getMessageId()) {
            case BYLearnController.MSG_NO_CARDS:
                onFinishLearning();
                break;
            case BYLearnController.MSG_ABORT_LEARNING:
                BYLearnController.getInstance().sendMessage(new BYMessage(BYLearnController.RECEIVER_UI, BYLearnController.MSG_CONFIRM_ABORT));
                break;
            case BYLearnController.MSG_REPEAT_WRONG_ANSWERED:
                BYLogger.log(this.getClass().getName(), BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.d, "Repeat wrong answered cards");
                BYLearnController.getInstance().initLearnSession();
                // The wrong cards become the next pass, and a fresh list collects the wrong
                // answers of that pass.
                sequence = notKnownFilecards;
                notKnownFilecards = new ArrayList<>();
                break;
            default:
                super.sendMessage(msg);
                break;
        }
    }

    @Override
    public int getLearnMethodId() {
        return 2;
    }
}
