package com.meltavex.meltavex2.model;

public class BYFilecardRepresentation implements java.io.Serializable {
}
