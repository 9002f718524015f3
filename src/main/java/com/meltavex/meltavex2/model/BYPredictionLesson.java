package com.meltavex.meltavex2.model;

import java.io.Serializable;

/**
 * Answer counts of one lesson used by the prediction model.
 */
public class BYPredictionLesson implements Serializable {

    private long lessonId;
    private Long lessonCloudId;
    private int count;
    private int right;
    private long lastModified;

    public void answeredLesson(boolean correct) {
        count++;
        if (correct) {
            right++;
        }
    }

    public long getLessonId() {
        return lessonId;
    }

    public void setLessonId(long lessonId) {
        this.lessonId = lessonId;
    }

    public Long getLessonCloudId() {
        return lessonCloudId;
    }

    public void setLessonCloudId(Long lessonCloudId) {
        this.lessonCloudId = lessonCloudId;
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

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
