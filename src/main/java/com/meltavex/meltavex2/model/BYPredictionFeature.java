package com.meltavex.meltavex2.model;

public class BYPredictionFeature implements java.io.Serializable {
}
