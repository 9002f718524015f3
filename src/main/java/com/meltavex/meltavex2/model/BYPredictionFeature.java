package com.meltavex.meltavex2.model;

import java.io.Serializable;

/**
 * Answer history of one filecard used by the prediction model: box, card type, answer counts and
 * the time of the last answer.
 */
public class BYPredictionFeature implements Serializable {

    private long filecardId;
    private Long cardCloudId;
    private int box;
    private int learningMethodId;
    private int type;
    private int count;
    private int right;
    private int rightInARow;
    private long lastAnswered;
    private long lastModified;

    public BYPredictionFeature() {
    }

    public BYPredictionFeature(BYFilecardRepresentation filecard, int learningMethodId) {
        this.filecardId = filecard.getFilecardId();
        this.box = filecard.getBox();
        this.type = filecard.getSpec();
        this.learningMethodId = learningMethodId;
    }

    public void answeredCard(boolean correct) {
        count++;
        if (correct) {
            right++;
            rightInARow++;
        } else {
            rightInARow = 0;
        }
    }

    public long getFilecardId() {
        return filecardId;
    }

    public void setFilecardId(long filecardId) {
        this.filecardId = filecardId;
    }

    public Long getCardCloudId() {
        return cardCloudId;
    }

    public void setCardCloudId(Long cardCloudId) {
        this.cardCloudId = cardCloudId;
    }

    public int getBox() {
        return box;
    }

    public void setBox(int box) {
        this.box = box;
    }

    public int getLearningMethodId() {
        return learningMethodId;
    }

    public void setLearningMethodId(int learningMethodId) {
        this.learningMethodId = learningMethodId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getRightInARow() {
        return rightInARow;
    }

    public void setRightInARow(int rightInARow) {
        this.rightInARow = rightInARow;
    }

    public long getLastAnswered() {
        return lastAnswered;
    }

    public void setLastAnswered(long lastAnswered) {
        this.lastAnswered = lastAnswered;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
