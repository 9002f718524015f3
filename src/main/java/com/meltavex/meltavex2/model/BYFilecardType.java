package com.meltavex.meltavex2.model;

public enum BYFilecardType {
}
