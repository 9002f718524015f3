package com.meltavex.meltavex2.model;

public class BYFilecardUserData implements java.io.Serializable {
}
