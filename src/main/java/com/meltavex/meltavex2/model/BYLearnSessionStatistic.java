package com.meltavex.meltavex2.model;

import com.meltavex.meltavex2.MeltaVex2;

import java.io.Serializable;
import java.util.UUID;

/**
 * Statistic of one learn session: start, duration, learn method and variant, the learning target
 * (pie chart value in percent) at the start and at the latest answer, and the user's rating.
 */
public class BYLearnSessionStatistic implements Serializable {

    private String uuid;
    private long start;
    private long duration;
    private double startTarget;
    private double endTarget;
    private int learnMethodId;
    private int variantId;
    private int rating;

    public BYLearnSessionStatistic(int learnMethodId, int variantId) {
        this.uuid = UUID.randomUUID().toString();
        this.learnMethodId = learnMethodId;
        this.variantId = variantId;
        this.startTarget = currentTarget();
        this.endTarget = startTarget;
    }

    // Called after every answer with the session's running duration in ms.
    public void update(long durationMs) {
        this.duration = durationMs;
        this.endTarget = currentTarget();
    }

    // The pie chart query is an aggregate, so it always returns its one row.
    private double currentTarget() {
        return MeltaVex2.dataManager().getPieChartStatisticsDAO().loadPieChartStatistics(learnMethodId).getTarget();
    }

    public String getUuid() {
        return uuid;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getDuration() {
        return duration;
    }

    public double getStartTarget() {
        return startTarget;
    }

    public double getEndTarget() {
        return endTarget;
    }

    public int getLearnMethodId() {
        return learnMethodId;
    }

    public int getVariantId() {
        return variantId;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }
}
