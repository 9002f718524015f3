package com.meltavex.meltavex2.model;

public class BYLongTermMemory implements java.io.Serializable {
}
