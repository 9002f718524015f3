package com.meltavex.meltavex2.model;

public class BYShopProduct implements java.io.Serializable {
}
