package com.meltavex.meltavex2.model;

public class BYPredictionOffset implements java.io.Serializable {
}
