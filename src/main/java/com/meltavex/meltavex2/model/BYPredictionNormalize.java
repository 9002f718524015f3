package com.meltavex.meltavex2.model;

import java.io.Serializable;

/**
 * Mean and standard deviation the prediction model uses to normalise one feature.
 */
public class BYPredictionNormalize implements Serializable {

    private long id;
    private double mean;
    private double std;

    public BYPredictionNormalize(long id, double mean, double std) {
        this.id = id;
        this.mean = mean;
        this.std = std;
    }

    public long getId() {
        return id;
    }

    public double getMean() {
        return mean;
    }

    public double getStd() {
        return std;
    }
}
