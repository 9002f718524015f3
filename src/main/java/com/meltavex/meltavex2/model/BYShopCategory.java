package com.meltavex.meltavex2.model;

public class BYShopCategory implements java.io.Serializable {
}
