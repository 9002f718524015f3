/*
 * Stand-in for the Google Play Billing Library's BillingClient, which can't be had here: a plain
 * client that talks to the store in PlayStore.current instead of Google Play. The connection is
 * always set up; every answer arrives on the main thread, after the call, as from the real
 * library. Only the members the app calls are here.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BillingClient {

    /** Response codes of the billing calls. */
    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
    }

    /** Kinds of products. */
    public interface SkuType {
        String INAPP = "inapp";
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(BillingResult.newBuilder()
                        .setResponseCode(BillingResponseCode.OK).build());
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onSkuDetailsResponse(disconnected(), null);
                    return;
                }
                List<SkuDetails> details = PlayStore.current.querySkuDetails(params.getSkuType(), params.getSkusList());
                listener.onSkuDetailsResponse(BillingResult.newBuilder()
                        .setResponseCode(BillingResponseCode.OK).build(), details);
            }
        });
    }

    /**
     * Starts the store's purchase flow; its outcome goes to the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(final Activity activity, final BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PlayStore.current.purchase(activity, params.getSkuDetails(), purchasesUpdatedListener);
            }
        });
        return BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
    }

    /**
     * The purchases of the given kind the user owns, as the store knows them.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(disconnected(), null);
        }
        return new Purchase.PurchasesResult(BillingResult.newBuilder()
                .setResponseCode(BillingResponseCode.OK).build(), PlayStore.current.queryPurchases(skuType));
    }

    private static BillingResult disconnected() {
        return BillingResult.newBuilder().setResponseCode(BillingResponseCode.SERVICE_DISCONNECTED)
                .setDebugMessage("The billing client is not connected").build();
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
