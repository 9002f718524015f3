package com.meltavex.meltavex2.iap.util;

/**
 * An in-app purchase whose signature was verified: the product (SKU) and the store's purchase
 * token.
 */
public class Purchase {

    String mSku;
    String mToken;

    Purchase(String sku, String token) {
        mSku = sku;
        mToken = token;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }
}
