package com.meltavex.meltavex2.model;

public class BYCategory implements java.io.Serializable {
}
