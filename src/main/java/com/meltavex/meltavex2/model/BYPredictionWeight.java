package com.meltavex.meltavex2.model;

public class BYPredictionWeight implements java.io.Serializable {
}
