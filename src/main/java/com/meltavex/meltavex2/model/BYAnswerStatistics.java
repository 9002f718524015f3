package com.meltavex.meltavex2.model;

public class BYAnswerStatistics implements java.io.Serializable {
}
