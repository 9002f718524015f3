package com.meltavex.meltavex2.model;

public class BYUser implements java.io.Serializable {
}
