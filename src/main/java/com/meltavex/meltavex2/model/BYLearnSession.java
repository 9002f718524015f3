package com.meltavex.meltavex2.model;

public class BYLearnSession implements java.io.Serializable {
}
