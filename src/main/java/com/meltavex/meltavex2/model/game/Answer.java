package com.meltavex.meltavex2.model.game;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A player's answer to one card of a game: who answered, the card's index and whether the
 * answer was right (checked on the player's device).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Answer {

    private String nickname;
    private int cardIndex;
    private boolean correct;

    public Answer() {
    }

    public Answer(String nickname, int cardIndex, boolean correct) {
        this.nickname = nickname;
        this.cardIndex = cardIndex;
        this.correct = correct;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getCardIndex() {
        return cardIndex;
    }

    public void setCardIndex(int cardIndex) {
        this.cardIndex = cardIndex;
    }

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }
}
