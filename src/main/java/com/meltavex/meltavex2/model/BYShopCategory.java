package com.meltavex.meltavex2.model;

import java.io.Serializable;

/**
 * A category of the in-app shop.
 */
public class BYShopCategory implements Serializable {

    private String name;

    public String getName() {
        return name;
    }
}
