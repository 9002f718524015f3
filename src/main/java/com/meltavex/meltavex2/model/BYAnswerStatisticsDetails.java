package com.meltavex.meltavex2.model;

import java.io.Serializable;

/**
 * Extra facts on one answer: the box the card went to, whether the card was new, and the learn
 * session it belongs to.
 */
public class BYAnswerStatisticsDetails implements Serializable {

    private String answerStatisticUuid;
    private int targetBox;
    private Boolean firstAnswer;
    private String learnSessionUuid;

    public BYAnswerStatisticsDetails(String answerStatisticUuid, int targetBox, Boolean firstAnswer, String learnSessionUuid) {
        this.answerStatisticUuid = answerStatisticUuid;
        this.targetBox = targetBox;
        this.firstAnswer = firstAnswer;
        this.learnSessionUuid = learnSessionUuid;
    }

    public String getAnswerStatisticUuid() {
        return answerStatisticUuid;
    }

    public int getTargetBox() {
        return targetBox;
    }

    public Boolean getFirstAnswer() {
        return firstAnswer;
    }

    public String getLearnSessionUuid() {
        return learnSessionUuid;
    }
}
