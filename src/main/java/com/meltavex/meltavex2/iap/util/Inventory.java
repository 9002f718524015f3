package com.meltavex.meltavex2.iap.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The verified in-app purchases the user owns, by product (SKU).
 */
public class Inventory {

    Map<String, Purchase> mPurchaseMap = new HashMap<>();

    Inventory() {
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
