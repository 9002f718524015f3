package com.meltavex.meltavex2.model;

/**
 * The learning state of one filecard in one learn method (0 random, 1 long term memory, 2 exam):
 * its box, when it was last learned and whether it is active.
 */
public class BYFilecardLearnMethod extends BYContentObject {

    private long filecardId;
    private Long filecardCloudId;
    private int learnEngineId;
    private int currentBox = 1;
    private long lastLearned;
    private boolean active;

    public long getFilecardId() {
        return filecardId;
    }

    public void setFilecardId(long filecardId) {
        this.filecardId = filecardId;
    }

    public Long getFilecardCloudId() {
        return filecardCloudId;
    }

    public void setFilecardCloudId(Long filecardCloudId) {
        this.filecardCloudId = filecardCloudId;
    }

    public int getLearnEngineId() {
        return learnEngineId;
    }

    public void setLearnEngineId(int learnEngineId) {
        this.learnEngineId = learnEngineId;
    }

    public int getCurrentBox() {
        return currentBox;
    }

    public void setCurrentBox(int currentBox) {
        this.currentBox = currentBox;
    }

    public long getLastLearned() {
        return lastLearned;
    }

    public void setLastLearned(long lastLearned) {
        this.lastLearned = lastLearned;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
