package com.meltavex.meltavex2.model;

public class BYStatisticsProspect implements java.io.Serializable {
}
