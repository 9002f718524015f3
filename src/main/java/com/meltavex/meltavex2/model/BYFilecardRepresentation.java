package com.meltavex.meltavex2.model;

import java.io.Serializable;

/**
 * The light form of a filecard a learn engine works with: id, lesson, box and learn state.
 */
public class BYFilecardRepresentation implements Serializable {

    private long filecardId;
    private long lessonId;
    private int box;
    private long lastLearned;
    private boolean active;
    private int spec;

    public long getFilecardId() {
        return filecardId;
    }

    public void setFilecardId(long filecardId) {
        this.filecardId = filecardId;
    }

    public long getLessonId() {
        return lessonId;
    }

    public void setLessonId(long lessonId) {
        this.lessonId = lessonId;
    }

    public int getBox() {
        return box;
    }

    public void setBox(int box) {
        this.box = box;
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

    public int getSpec() {
        return spec;
    }

    public void setSpec(int spec) {
        this.spec = spec;
    }

    // The bare id: lists of representations are joined into SQL IN clauses.
    @Override
    public String toString() {
        return String.valueOf(filecardId);
    }
}
