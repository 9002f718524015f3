package com.meltavex.meltavex2.model;

public class BYLearnSelection implements java.io.Serializable {
}
