package com.meltavex.meltavex2.model;

public class BYAnswerStatisticsDetails implements java.io.Serializable {
}
