package com.meltavex.meltavex2.model;

import com.meltavex.meltavex2.logical.learnmethod.BYLearnMethod;

import java.io.Serializable;

/**
 * One learning run as the learning screen sees it: answer counters, the cards per box and the
 * time spent, not counting pauses.
 */
public class BYLearnSession implements Serializable {

    private int rightAnsweredCount;
    private int wrongAnsweredCount;
    private int currentBox;
    private int[] numberOfFilecardsInBoxes = new int[BYLearnMethod.NUMBER_OF_BOXES];

    private long startTime;
    // Sum of finished pauses; pauseStart is 0 while not paused.
    private long pausedTime;
    private long pauseStart;
    // Active time at the end of the previous card, see getLastFilecardDuration.
    private long lastFilecardMark;
    private long statisticDuration;

    public void begin() {
        startTime = System.currentTimeMillis();
        pausedTime = 0;
        pauseStart = 0;
        lastFilecardMark = 0;
        statisticDuration = 0;
    }

    public void beginPause() {
        if (pauseStart == 0) {
            pauseStart = System.currentTimeMillis();
        }
    }

    public void endPause() {
        if (pauseStart != 0) {
            pausedTime += System.currentTimeMillis() - pauseStart;
            pauseStart = 0;
        }
    }

    // Active time in ms since begin; a running pause does not count.
    public long getDuration() {
        long now = pauseStart != 0 ? pauseStart : System.currentTimeMillis();
        return now - startTime - pausedTime;
    }

    // Active time in ms since the previous call (or since begin for the first one).
    public long getLastFilecardDuration() {
        long duration = getDuration();
        long lastFilecardDuration = duration - lastFilecardMark;
        lastFilecardMark = duration;
        return lastFilecardDuration;
    }

    public void calculateNewStatisticDuration() {
        statisticDuration = getDuration();
    }

    public long getStatisticDuration() {
        return statisticDuration;
    }

    public int getRightAnsweredCount() {
        return rightAnsweredCount;
    }

    public void setRightAnsweredCount(int rightAnsweredCount) {
        this.rightAnsweredCount = rightAnsweredCount;
    }

    public int getWrongAnsweredCount() {
        return wrongAnsweredCount;
    }

    public void setWrongAnsweredCount(int wrongAnsweredCount) {
        this.wrongAnsweredCount = wrongAnsweredCount;
    }

    public int getCurrentBox() {
        return currentBox;
    }

    public void setCurrentBox(int currentBox) {
        this.currentBox = currentBox;
    }

    public int[] getNumberOfFilecardsInBoxes() {
        return numberOfFilecardsInBoxes;
    }
}
