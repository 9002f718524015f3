package com.meltavex.meltavex2.model;

public class BYPredictionLesson implements java.io.Serializable {
}
