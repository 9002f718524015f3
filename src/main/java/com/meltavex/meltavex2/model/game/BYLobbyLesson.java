package com.meltavex.meltavex2.model.game;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.parceler.Parcel;

import java.io.Serializable;

/**
 * A lesson the game server offers for a new lobby: its id, title and number of cards.
 */
@Parcel
@JsonIgnoreProperties(ignoreUnknown = true)
public class BYLobbyLesson implements Serializable {

    long lessonID;
    String lessonTitle;
    int cardCount;

    public BYLobbyLesson() {
    }

    public long getLessonID() {
        return lessonID;
    }

    public void setLessonID(long lessonID) {
        this.lessonID = lessonID;
    }

    public String getLessonTitle() {
        return lessonTitle;
    }

    public void setLessonTitle(String lessonTitle) {
        this.lessonTitle = lessonTitle;
    }

    public int getCardCount() {
        return cardCount;
    }

    public void setCardCount(int cardCount) {
        this.cardCount = cardCount;
    }
}
