package com.meltavex.meltavex2.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One choice of a multiple choice filecard.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BYChoice implements Serializable {

    private Long choiceId;
    // Set when the choice is built for a card; its id is read at save time, after the card got one.
    private BYFilecardMultipleChoice filecard;
    private long filecardId;
    private String answer;
    private boolean right;
    private String explanation;

    public Long getChoiceId() {
        return choiceId;
    }

    public void setChoiceId(Long choiceId) {
        this.choiceId = choiceId;
    }

    public void setFilecard(BYFilecardMultipleChoice filecard) {
        this.filecard = filecard;
    }

    // The parent card's id wins over the one read from the database row.
    public long getFilecardId() {
        return filecard != null ? filecard.getFilecardId() : filecardId;
    }

    public void setFilecardId(long filecardId) {
        this.filecardId = filecardId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public boolean isRight() {
        return right;
    }

    public void setRight(boolean right) {
        this.right = right;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }
}
