package com.meltavex.meltavex2.model;

public class BYFilecardLearnMethod implements java.io.Serializable {
}
