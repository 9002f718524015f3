package com.meltavex.meltavex2.model;

public class BYStatisticOverview implements java.io.Serializable {
}
