package com.meltavex.meltavex2.ui.list;

import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYLesson;

/**
 * The value of one lesson node in the learn-selection tree: the lesson, its category and the
 * learn method the tree is shown for.
 */
public class BYTreeItem {

    private BYCategory category;
    private BYLesson lesson;
    private int learnMethodId;

    public BYTreeItem(BYCategory category, BYLesson lesson, int learnMethodId) {
        this.category = category;
        this.lesson = lesson;
        this.learnMethodId = learnMethodId;
    }

    public BYCategory getCategory() {
        return category;
    }

    public BYLesson getLesson() {
        return lesson;
    }

    public long getLessonId() {
        return lesson.getLessonId();
    }

    public int getLearnMethodId() {
        return learnMethodId;
    }
}
