package com.meltavex.meltavex2.model;

public class BYLearnHistory implements java.io.Serializable {
}
