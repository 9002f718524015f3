package com.meltavex.meltavex2.model;

import java.io.Serializable;

/**
 * Offsets of the prediction model's scores for a right and a wrong answer.
 */
public class BYPredictionOffset implements Serializable {

    private long id;
    private double rightAnswered;
    private double wrongAnswered;

    public BYPredictionOffset(long id, double rightAnswered, double wrongAnswered) {
        this.id = id;
        this.rightAnswered = rightAnswered;
        this.wrongAnswered = wrongAnswered;
    }

    public long getId() {
        return id;
    }

    public double getRightAnswered() {
        return rightAnswered;
    }

    public double getWrongAnswered() {
        return wrongAnswered;
    }
}
