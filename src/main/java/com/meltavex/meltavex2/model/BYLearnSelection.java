package com.meltavex.meltavex2.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The lessons of a category chosen for learning with one learn method.
 */
public class BYLearnSelection extends BYContentObject {

    private long learnSelectionId;
    private long categoryId;
    private int learnMethodId;
    private List<Long> lessonIds = new ArrayList<>();

    public long getLearnSelectionId() {
        return learnSelectionId;
    }

    public void setLearnSelectionId(long learnSelectionId) {
        this.learnSelectionId = learnSelectionId;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public int getLearnMethodId() {
        return learnMethodId;
    }

    public void setLearnMethodId(int learnMethodId) {
        this.learnMethodId = learnMethodId;
    }

    public List<Long> getLessonIds() {
        return lessonIds;
    }

    public void setLessonIds(List<Long> lessonIds) {
        this.lessonIds = lessonIds != null ? lessonIds : new ArrayList<Long>();
    }
}
