package com.meltavex.meltavex2.model;

import java.io.Serializable;

/**
 * One gap of a cloze filecard: the expected answer for the input with the given uuid.
 */
public class BYClozeInputItem implements Serializable {

    private String uuid;
    private long filecardClozeID;
    private String answer;
    private String belongsTo;
    private long orderId;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getFilecardClozeID() {
        return filecardClozeID;
    }

    public void setFilecardClozeID(long filecardClozeID) {
        this.filecardClozeID = filecardClozeID;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getBelongsTo() {
        return belongsTo;
    }

    public void setBelongsTo(String belongsTo) {
        this.belongsTo = belongsTo;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }
}
