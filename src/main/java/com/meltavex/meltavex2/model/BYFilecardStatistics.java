package com.meltavex.meltavex2.model;

/**
 * How often one installation answered a filecard right and wrong.
 */
public class BYFilecardStatistics extends BYContentObject {

    private Long filecardStatisticsId;
    private long filecardId;
    private Long filecardCloudId;
    private String hardwareID;
    private int rightAnsweredCount;
    private int wrongAnsweredCount;

    public Long getFilecardStatisticsId() {
        return filecardStatisticsId;
    }

    public void setFilecardStatisticsId(Long filecardStatisticsId) {
        this.filecardStatisticsId = filecardStatisticsId;
    }

    public long getFilecardId() {
        return filecardId;
    }

    public void setFilecardId(long filecardId) {
        this.filecardId = filecardId;
    }

    public Long getFilecardCloudId() {
        return filecardCloudId;
    }

    public void setFilecardCloudId(Long filecardCloudId) {
        this.filecardCloudId = filecardCloudId;
    }

    public String getHardwareID() {
        return hardwareID;
    }

    public void setHardwareID(String hardwareID) {
        this.hardwareID = hardwareID;
    }

    public int getRightAnsweredCount() {
        return rightAnsweredCount;
    }

    public void setRightAnsweredCount(int rightAnsweredCount) {
        this.rightAnsweredCount = rightAnsweredCount;
    }

    public int getWrongAnsweredCount() {
        return wrongAnsweredCount;
    }

    public void setWrongAnsweredCount(int wrongAnsweredCount) {
        this.wrongAnsweredCount = wrongAnsweredCount;
    }
}
