package com.meltavex.meltavex2.model.game;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The game server's call for the next card: the card's index in the lobby's card list and the
 * milliseconds to wait before it is shown (the countdown before the first card, the pause before
 * the others).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NextCard implements Serializable {

    private int index;
    private long duration;

    public NextCard() {
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
