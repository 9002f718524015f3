package com.meltavex.meltavex2.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A cloze filecard (spec 2): the answer text holds the gaps, and each gap's expected input is a
 * BYClozeInputItem keyed by its uuid.
 */
public class BYFilecardCloze extends BYFilecard {

    private String answer;
    private Map<String, BYClozeInputItem> clozedMap = new HashMap<>();

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public Map<String, BYClozeInputItem> getClozedMap() {
        return clozedMap;
    }
}
