package com.meltavex.meltavex2.model;

public class BYClozeInputItem implements java.io.Serializable {
}
