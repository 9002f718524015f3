package com.meltavex.meltavex2.model;

import java.io.Serializable;

/**
 * One card of the long term memory selection for the prospect statistics: its box, when it was
 * last learned and its category.
 */
public class BYStatisticsProspect implements Serializable {

    private int currentBox;
    private long lastLearned;
    private long categoryId;

    public BYStatisticsProspect(int currentBox, long lastLearned, long categoryId) {
        this.currentBox = currentBox;
        this.lastLearned = lastLearned;
        this.categoryId = categoryId;
    }

    public int getCurrentBox() {
        return currentBox;
    }

    public long getLastLearned() {
        return lastLearned;
    }

    public long getCategoryId() {
        return categoryId;
    }
}
