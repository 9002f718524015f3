package com.meltavex.meltavex2.model;

public class BYMedia implements java.io.Serializable {
}
