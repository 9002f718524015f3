package com.meltavex.meltavex2.model;

import com.meltavex.meltavex2.logical.learnmethod.BYLearnMethod;

import java.io.Serializable;

/**
 * Learning done on one day (UTC midnight) with one learn method, optionally for one exam, with a
 * snapshot of the cards in each of the six boxes.
 */
public class BYLearnHistory implements Serializable {

    private long learnHistoryId;
    private int learnMethodId;
    private String hardwareID;
    private long date;
    // In seconds; duration_ms holds the same time in milliseconds.
    private long duration;
    private long duration_ms;
    private int rightAnsweredCount;
    private int wrongAnsweredCount;
    private int numberOfFilecardsAnswered;
    private float factorOfSuccess;
    private int[] numberOfFilecardsInBoxes = new int[BYLearnMethod.NUMBER_OF_BOXES];
    private boolean changed;
    private long lastModified;
    // 0 for the day's history outside an exam.
    private long exam_ref;

    public long getLearnHistoryId() {
        return learnHistoryId;
    }

    public void setLearnHistoryId(long learnHistoryId) {
        this.learnHistoryId = learnHistoryId;
    }

    public int getLearnMethodId() {
        return learnMethodId;
    }

    public void setLearnMethodId(int learnMethodId) {
        this.learnMethodId = learnMethodId;
    }

    public String getHardwareID() {
        return hardwareID;
    }

    public void setHardwareID(String hardwareID) {
        this.hardwareID = hardwareID;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration_ms() {
        return duration_ms;
    }

    public void setDuration_ms(long duration_ms) {
        this.duration_ms = duration_ms;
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

    public int getNumberOfFilecardsAnswered() {
        return numberOfFilecardsAnswered;
    }

    public void setNumberOfFilecardsAnswered(int numberOfFilecardsAnswered) {
        this.numberOfFilecardsAnswered = numberOfFilecardsAnswered;
    }

    public float getFactorOfSuccess() {
        return factorOfSuccess;
    }

    public void setFactorOfSuccess(float factorOfSuccess) {
        this.factorOfSuccess = factorOfSuccess;
    }

    public int[] getNumberOfFilecardsInBoxes() {
        return numberOfFilecardsInBoxes;
    }

    public void setNumberOfFilecardsInBoxes(int[] numberOfFilecardsInBoxes) {
        this.numberOfFilecardsInBoxes = numberOfFilecardsInBoxes;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getExam_ref() {
        return exam_ref;
    }

    public void setExam_ref(long exam_ref) {
        this.exam_ref = exam_ref;
    }
}
