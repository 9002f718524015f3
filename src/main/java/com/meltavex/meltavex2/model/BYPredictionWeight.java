package com.meltavex.meltavex2.model;

import java.io.Serializable;

/**
 * Weights of one feature in the prediction model's scores for a right and a wrong answer.
 */
public class BYPredictionWeight implements Serializable {

    private long id;
    private double rightAnswered;
    private double wrongAnswered;

    public BYPredictionWeight(long id, double rightAnswered, double wrongAnswered) {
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
