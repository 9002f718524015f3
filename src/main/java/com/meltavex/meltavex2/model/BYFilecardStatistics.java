package com.meltavex.meltavex2.model;

public class BYFilecardStatistics implements java.io.Serializable {
}
