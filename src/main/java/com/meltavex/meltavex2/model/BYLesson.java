package com.meltavex.meltavex2.model;

/**
 * A lesson inside a category; lessons nest through the super lesson id, 0 meaning top level.
 */
public class BYLesson extends BYContentObject implements Comparable<BYLesson> {

    private long lessonId;
    private Long cloudId;
    private long categoryId;
    private Long categoryCloudId;
    private long superLessonId;
    private Long superLessonCloudId;
    private int orderId;
    private String name;
    private boolean multimedia;
    private String mediaName;
    private Long learnGroup_ref;
    private long learnGroupExam_ref;
    private boolean demo;

    public long getLessonId() {
        return lessonId;
    }

    public void setLessonId(long lessonId) {
        this.lessonId = lessonId;
    }

    public Long getCloudId() {
        return cloudId;
    }

    public void setCloudId(Long cloudId) {
        this.cloudId = cloudId;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public Long getCategoryCloudId() {
        return categoryCloudId;
    }

    public void setCategoryCloudId(Long categoryCloudId) {
        this.categoryCloudId = categoryCloudId;
    }

    public long getSuperLessonId() {
        return superLessonId;
    }

    public void setSuperLessonId(long superLessonId) {
        this.superLessonId = superLessonId;
    }

    public Long getSuperLessonCloudId() {
        return superLessonCloudId;
    }

    public void setSuperLessonCloudId(Long superLessonCloudId) {
        this.superLessonCloudId = superLessonCloudId;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return name;
    }

    public boolean isMultimedia() {
        return multimedia;
    }

    public void setMultimedia(boolean multimedia) {
        this.multimedia = multimedia;
    }

    public String getMediaName() {
        return mediaName;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public Long getLearnGroup_ref() {
        return learnGroup_ref;
    }

    public void setLearnGroup_ref(Long learnGroup_ref) {
        this.learnGroup_ref = learnGroup_ref;
    }

    public long getLearnGroupExam_ref() {
        return learnGroupExam_ref;
    }

    public void setLearnGroupExam_ref(long learnGroupExam_ref) {
        this.learnGroupExam_ref = learnGroupExam_ref;
    }

    public boolean isDemo() {
        return demo;
    }

    public void setDemo(boolean demo) {
        this.demo = demo;
    }

    // Lessons sort by their order id within the parent.
    @Override
    public int compareTo(BYLesson other) {
        return Integer.compare(orderId, other.orderId);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BYLesson && ((BYLesson) o).lessonId == lessonId;
    }

    @Override
    public int hashCode() {
        return (int) (lessonId ^ (lessonId >>> 32));
    }
}
