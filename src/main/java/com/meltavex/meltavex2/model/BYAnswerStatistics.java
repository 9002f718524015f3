package com.meltavex.meltavex2.model;

import java.io.Serializable;

/**
 * One answer given while learning: which card, in which box, how long it took and whether it was
 * right. The uuid links it to its BYAnswerStatisticsDetails.
 */
public class BYAnswerStatistics implements Serializable {

    private String uuid;
    private long filecardId;
    private Boolean rightAnswer;
    private int learningMethodId;
    private int currentBox;
    private String hardwareID;
    private long startTime;
    private long answerTime;
    private long lessonId;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getFilecardId() {
        return filecardId;
    }

    public void setFilecardId(long filecardId) {
        this.filecardId = filecardId;
    }

    public Boolean getRightAnswer() {
        return rightAnswer;
    }

    public void setRightAnswer(Boolean rightAnswer) {
        this.rightAnswer = rightAnswer;
    }

    public int getLearningMethodId() {
        return learningMethodId;
    }

    public void setLearningMethodId(int learningMethodId) {
        this.learningMethodId = learningMethodId;
    }

    public int getCurrentBox() {
        return currentBox;
    }

    public void setCurrentBox(int currentBox) {
        this.currentBox = currentBox;
    }

    public String getHardwareID() {
        return hardwareID;
    }

    public void setHardwareID(String hardwareID) {
        this.hardwareID = hardwareID;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getAnswerTime() {
        return answerTime;
    }

    public void setAnswerTime(long answerTime) {
        this.answerTime = answerTime;
    }

    public long getLessonId() {
        return lessonId;
    }

    public void setLessonId(long lessonId) {
        this.lessonId = lessonId;
    }
}
