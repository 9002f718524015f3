package com.meltavex.meltavex2.model;

/**
 * A lesson loaded for the catalog list, with the counts of its cards and sub lessons.
 */
public class BYLessonCatalog extends BYLesson {

    private int numberOfFilecards;
    private int numberOfSubLessons;

    public int getNumberOfFilecards() {
        return numberOfFilecards;
    }

    public void setNumberOfFilecards(int numberOfFilecards) {
        this.numberOfFilecards = numberOfFilecards;
    }

    public int getNumberOfSubLessons() {
        return numberOfSubLessons;
    }

    public void setNumberOfSubLessons(int numberOfSubLessons) {
        this.numberOfSubLessons = numberOfSubLessons;
    }
}
