/*
 * Long-term learning: only cards whose next repeat day has come go into the active boxes and are
 * drawn at random, while cards not yet due and cards already answered this session wait in
 * mBoxesNotToday. insertFilecards loads the prediction data and fills the boxes up to the
 * per-session limit. nextFilecard draws from a chosen active box, and markCurrentFilecard moves
 * the answered card out of the active boxes. With the draw-sooner variant, a correct answer with a
 * low prediction moves the card's last-learned time back, so the card falls due earlier.
 */
package com.meltavex.meltavex2.logical.learnmethod;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.model.BYFilecardRepresentation;
import com.meltavex.meltavex2.model.BYLongTermMemory;
import com.meltavex.meltavex2.ui.preferences.BYSharedPreferences;
import com.meltavex.meltavex2.util.BYUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BYLearnMethodLongTermMemory extends BYLearnMethodRandom {
    private static final long MIN_DRAW_SOONER = 3;
    /**
     * Indexed by the new box number minus two; a prediction below the entry makes the card come
     * back sooner.
     */
    private static final double[] PREDICTION_BORDERS = {44.6837553333, 62.1481118164, 59.3146846413, 63.0968742345, 67.2590393409, 79.6322876715};

    private int[] mDaysForBoxes = new int[BYLearnMethod.NUMBER_OF_BOXES];
    private List<List<BYFilecardRepresentation>> mBoxesNotToday = new ArrayList<>();
    /**
     * A value of zero or less makes insertFilecards take every card.
     */
    private int mNumberOfFilecardsPerSession = -1;
    /**
     * UTC midnight at construction; a card is due when its next day is not after this instant.
     */
    private Date mToday;
    private BYLongTermMemory mLongTermMemory;

    protected BYLearnMethodLongTermMemory(int[] daysForBoxes, int filecardCount){
        mDaysForBoxes = daysForBoxes;
        mNumberOfFilecardsPerSession = filecardCount;
        mToday = BYUtility.getCurrentUTCMidnightDate();
        for (int i = 0; i < BYLearnMethod.NUMBER_OF_BOXES; i++) {
            mBoxesNotToday.add(new ArrayList<BYFilecardRepresentation>());
        }
        mLongTermMemory = new BYLongTermMemory();

        SharedPreferences preferences = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);
        int variantId = preferences.getInt(BYSharedPreferences.longTermMemoryMethodVariant ,BYLearnMethodVariant.ORIGIN.getId());
        variant = BYLearnMethodVariant.getVariantById(variantId);
        // A saved prediction variant falls back to ORIGIN when no prediction can be calculated, so
        // the draw-sooner branch is then never taken.
        if (variant != BYLearnMethodVariant.ORIGIN && !BYLearnMethodPrediction.canCalculatePrediction())
            variant = BYLearnMethodVariant.ORIGIN;

        
    }

    @Override
    public int numberOfFilecards(int n) {
        int rv = super.numberOfFilecards(n);
        if (n >= 0 && n < mBoxesNotToday.size())
            rv += mBoxesNotToday.get(n).size();

        return rv;
    }

    @Override
    protected BYFilecardRepresentation nextFilecard() {
        fillFirstBox();
        List<BYFilecardRepresentation> currentBox = chooseBox();
        if (currentBox == null) {
            return null;
        }
        int index;
        index = generateRandomInt(0, currentBox.size() - 1);

        BYFilecardRepresentation filecard = currentBox.get(index);
        setCurrentFilecard(filecard);

        return filecard;
    }

    @Override
    protected void moveFilecard(int boxNo) {
        // The card goes to the waiting list of its new box instead of an active box, so it cannot
        // be drawn again this session.
        BYFilecardRepresentation currentFilecard = getCurrentFilecard();
        getBox(currentFilecard.getBox() - 1).remove(currentFilecard);
        currentFilecard.setBox(boxNo);

        mBoxesNotToday.get(currentFilecard.getBox() - 1).add(currentFilecard);
    }

    @Override
    protected void insertFilecard(BYFilecardRepresentation filecard) {
        if (filecard != null) {
            if (!filecard.isActive()) {
                filecard.setActive(true);
            }

            int box = filecard.getBox();
            if ((box >= 1) && (box <= BYLearnMethod.NUMBER_OF_BOXES)) {
                // Example: with mToday at today's midnight, a next day at that same instant is not
                // after it, so the card is due and counted. Only due cards raise the count that
                // insertFilecards compares with the limit.
                long time = mLongTermMemory.calculateNextDay(filecard);
                Date date = new Date(time);
                if (mToday.before(date)) {
                    mBoxesNotToday.get(box - 1).add(filecard);
                } else {
                    getBox(box - 1).add(filecard);
                    setInitialNumberOfFilecards(getInitialNumberOfFilecards() + 1);
                }
            }
        }
    }

    @Override
    protected void insertFilecards(List<BYFilecardRepresentation> filecards) {
        // Prediction data is loaded for the whole list first, because the loop below removes cards
        // from it, which also changes the caller's list.
        loadPredictionFeaturesAndLessons(filecards);
        if (mNumberOfFilecardsPerSession > 0) {
            // Example with a limit of 20: cards are taken from the front until 20 due cards are
            // inserted. Not-due cards met on the way go to mBoxesNotToday without counting, and
            // cards left in the list end up in neither place.
            while (getInitialNumberOfFilecards() < mNumberOfFilecardsPerSession) {
                if (filecards.isEmpty())
                    break;

                BYFilecardRepresentation filecard = filecards.iterator().next();
                insertFilecard(filecard);
                filecards.remove(filecard);
            }
        } else {
            for (BYFilecardRepresentation f : filecards) {
                insertFilecard(f);
            }
        }
    }

    @Override
    protected int generateRandomBoxIndex() {
        int lowerTreshold = 0;
        int higherTreshold = NUMBER_OF_BOXES -1;
        return generateRandomInt(lowerTreshold, higherTreshold);
    }

    @Override
    protected void markCurrentFilecard(boolean correct) {
        if (BuildConfig.ENABLE_LONG_TERM_PREDICTION && correct && variant == BYLearnMethodVariant.LONG_TERM_MEMORY_VARIANT_DRAW_SOONER){
            // The prediction is read before marking, because marking in BYLearnMethod records this
            // answer in the card's prediction feature and lesson.
            double prediction = super.getPrediction();
            super.markCurrentFilecard(true);
            calculateDrawSoonerTimestamp(prediction);
        }else{
            super.markCurrentFilecard(correct);
        }
    }

    /**
     * Verlegt den Zeitpunkt des letzten Lernens zurück, sodass die Karteikarte
     * bei niedriger Vorhersage früher wieder abgefragt wird.
     */
    private void calculateDrawSoonerTimestamp(double prediction) {
        // Runs after the move, so box is the index of the new box. Example with intervals
        // 1,2,4,8,16,32, a card moved to box 4 and prediction 50 below PREDICTION_BORDERS[2]:
        // drawSooner = 8*50/100 = 4, and the bound is 4 (box 3's interval, since 3 < 4), so the
        // last-learned time moves back (8-4) days.
        int box = getCurrentFilecard().getBox()-1;
        if(prediction < PREDICTION_BORDERS[box-1] ){
        long drawSooner = (long)(mDaysForBoxes[box] * prediction/100f);
            long thresholdDrawSooner = mDaysForBoxes[box] < MIN_DRAW_SOONER ? mDaysForBoxes[box] :
                    MIN_DRAW_SOONER < mDaysForBoxes[box-1] ? mDaysForBoxes[box-1] : MIN_DRAW_SOONER;
            if(drawSooner < thresholdDrawSooner){
                drawSooner = thresholdDrawSooner;
        }
            // Converts the remaining days to milliseconds; a zero shift leaves the last-learned
            // time that marking set.
            drawSooner = (long)(mDaysForBoxes[box] - drawSooner) * BYUtility.ONE_DAY_IN_MILLIS;
            if(drawSooner < 1)
                return;

            getCurrentFilecard().setLastLearned(new Date().getTime()- drawSooner);
        }
    }

    @Override
    public void sendMessage(BYMessage msg) {
        if (msg.getMessageId() == BYLearnController.MSG_NO_CARDS){
            BYLearnController.getInstance().sendMessage(new BYMessage(BYLearnController.RECEIVER_UI, BYLearnController.MSG_LONG_TERM_MEMORY_FINISHED));
        }else{
            super.sendMessage(msg);
        }
    }

    @Override
    public int getLearnMethodId() {
        return 1;
    }

    @Override
    protected int newBoxNumber(int boxNumber, boolean correct) {
        if (correct) {
            if (boxNumber < NUMBER_OF_BOXES) {
                boxNumber += 1;
            }
        } else {
            if (boxNumber > 1) {
                boxNumber -= 1;
            }
        }
        return boxNumber;
    }
}
