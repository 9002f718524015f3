package com.meltavex.meltavex2.model;

public class BYPredictionNormalize implements java.io.Serializable {
}
