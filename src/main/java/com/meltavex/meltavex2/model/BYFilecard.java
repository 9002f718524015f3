package com.meltavex.meltavex2.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Common part of all filecards: question, crib and the card's place in a lesson. The spec column
 * of by_filecard picks the subclass (text, multiple choice or cloze).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class BYFilecard extends BYContentObject {

    private long filecardId;
    private Long cloudId;
    private long lessonId;
    private Long lessonCloudId;
    private int orderId;
    private String question;
    private String crib;
    private boolean shareable;
    private boolean casesensitive;
    private boolean pretendPossibleAnswers;
    private boolean favourite;
    private String displayType;
    private long expirationDate;

    public long getFilecardId() {
        return filecardId;
    }

    public void setFilecardId(long filecardId) {
        this.filecardId = filecardId;
    }

    public Long getCloudId() {
        return cloudId;
    }

    public void setCloudId(Long cloudId) {
        this.cloudId = cloudId;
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

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getCrib() {
        return crib;
    }

    public void setCrib(String crib) {
        this.crib = crib;
    }

    // A crib of only whitespace counts as none.
    public boolean hasCrib() {
        return crib != null && !crib.trim().isEmpty();
    }

    public boolean isShareable() {
        return shareable;
    }

    public void setShareable(boolean shareable) {
        this.shareable = shareable;
    }

    public boolean isCasesensitive() {
        return casesensitive;
    }

    public void setCasesensitive(boolean casesensitive) {
        this.casesensitive = casesensitive;
    }

    public boolean isPretendPossibleAnswers() {
        return pretendPossibleAnswers;
    }

    public void setPretendPossibleAnswers(boolean pretendPossibleAnswers) {
        this.pretendPossibleAnswers = pretendPossibleAnswers;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public String getDisplayType() {
        return displayType;
    }

    public long getExpirationDate() {
        return expirationDate;
    }
}
