package com.meltavex.meltavex2.model;

public class BYLearnSessionStatistic implements java.io.Serializable {
}
