/*
 * Stand-in for the Google Play Billing Library's SkuDetails (see BillingClient): a product as
 * the store offers it, from its JSON ({"productId": …, "type": …, "price": …}).
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }

    /** The price formatted for the user, with its currency. */
    public String getPrice() {
        return json.optString("price");
    }
}
