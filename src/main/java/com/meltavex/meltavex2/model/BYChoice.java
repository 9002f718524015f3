package com.meltavex.meltavex2.model;

public class BYChoice implements java.io.Serializable {
}
