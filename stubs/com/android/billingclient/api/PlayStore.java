/*
 * Part of the stand-in for the Google Play Billing Library (see BillingClient); the real library
 * has no such class. It takes the place of the Google Play store that BillingClient talks to.
 * PlayStore.current is the store in use: by default UNPAID, a store that offers every product
 * asked for at one demo price, sells nothing (every purchase flow ends with ITEM_UNAVAILABLE)
 * and knows of no purchase. No app code sets it; a test may put another store there.
 */
package com.android.billingclient.api;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class PlayStore {

    /** The price UNPAID shows for every product. */
    public static final String DEMO_PRICE = "€4.99";

    public static final PlayStore UNPAID = new PlayStore() {
        @Override
        public List<SkuDetails> querySkuDetails(String skuType, List<String> skus) {
            List<SkuDetails> details = new ArrayList<>();
            for (String sku : skus) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("productId", sku);
                    json.put("type", skuType);
                    json.put("price", DEMO_PRICE);
                    details.add(new SkuDetails(json.toString()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            return details;
        }

        @Override
        public List<Purchase> queryPurchases(String skuType) {
            return Collections.emptyList();
        }

        @Override
        public void purchase(Activity activity, SkuDetails skuDetails, PurchasesUpdatedListener listener) {
            listener.onPurchasesUpdated(BillingResult.newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
                    .setDebugMessage("Nothing can be bought in this store").build(), null);
        }
    };

    /** The store every BillingClient talks to. */
    public static PlayStore current = UNPAID;

    /** The store's offer for these products of the given kind. */
    public abstract List<SkuDetails> querySkuDetails(String skuType, List<String> skus);

    /** The purchases of the given kind the user owns. */
    public abstract List<Purchase> queryPurchases(String skuType);

    /** Runs the purchase flow for the product and tells the listener how it ended. */
    public abstract void purchase(Activity activity, SkuDetails skuDetails, PurchasesUpdatedListener listener);
}
