package com.meltavex.meltavex2.model;

public class BYGlossary implements java.io.Serializable {
}
