package com.meltavex.meltavex2.model;

/**
 * A filecard with a free text answer (spec 0).
 */
public class BYFilecardText extends BYFilecard {

    private String answer;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
