package com.meltavex.meltavex2.model;

import java.io.Serializable;

/**
 * How many filecards are due on one day (yyyy-MM-dd).
 */
public class BYTodo implements Serializable {

    private String day;
    private int filecardCount;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public int getFilecardCount() {
        return filecardCount;
    }

    public void setFilecardCount(int filecardCount) {
        this.filecardCount = filecardCount;
    }
}
