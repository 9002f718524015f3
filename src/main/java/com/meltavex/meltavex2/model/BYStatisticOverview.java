package com.meltavex.meltavex2.model;

import java.io.Serializable;

/**
 * Cards of the learn selection per state (unseen, boxes 1 to 6) and the learning target in
 * percent derived from them.
 */
public class BYStatisticOverview implements Serializable {

    private int unseen;
    private int[] cardsInBoxes;
    private double target;
    private int count;

    public BYStatisticOverview(int unseen, int[] cardsInBoxes, double target, int count) {
        this.unseen = unseen;
        this.cardsInBoxes = cardsInBoxes;
        this.target = target;
        this.count = count;
    }

    public double getTarget() {
        return target;
    }
}
