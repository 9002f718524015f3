/*
 * Stand-in for the Google Play Billing Library's BillingResult (see BillingClient): the response
 * code of a billing call and a message for the developer.
 */
package com.android.billingclient.api;

public class BillingResult {

    private int responseCode;
    private String debugMessage = "";

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    public static class Builder {

        private final BillingResult result = new BillingResult();

        private Builder() {
        }

        public Builder setResponseCode(int responseCode) {
            result.responseCode = responseCode;
            return this;
        }

        public Builder setDebugMessage(String debugMessage) {
            result.debugMessage = debugMessage;
            return this;
        }

        public BillingResult build() {
            return result;
        }
    }
}
