package com.meltavex.meltavex2.model;

import java.io.Serializable;

/**
 * A product of the in-app shop; the product id is its store SKU.
 */
public class BYShopProduct implements Serializable {

    private String productId;
    private String name;
    private String imageUrl;
    private String summary;
    private String description;

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSummary() {
        return summary;
    }

    public String getDescription() {
        return description;
    }
}
