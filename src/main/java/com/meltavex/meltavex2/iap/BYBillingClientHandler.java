package com.meltavex.meltavex2.iap;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Collections;
import java.util.List;

/**
 * Talks to the store through the billing library: the purchases the user owns, the price of a
 * product and its purchase. Each call connects first; a failed connection is reported as a setup
 * error. The answers go to the callback the handler was made with, on the main thread.
 */
public class BYBillingClientHandler implements PurchasesUpdatedListener {

    private static final String TAG = BYBillingClientHandler.class.getSimpleName();

    /**
     * Receives the answer of getPurchases.
     */
    public interface GetPurchasesCallback {
        void onSetupError();

        void noPurchasesFound();

        void purchasesFound(Purchase.PurchasesResult purchases);
    }

    /**
     * Receives the answers of getPrice and launchBillingFlow.
     */
    public interface PurchaseProductCallback {
        void onSetupError();

        /** The store doesn't offer the product. */
        void onEmptyResponse();

        void onOkResponse(SkuDetails skuDetails);

        void onPurchaseSuccess(Purchase purchase);

        /** @param errorCode the billing response code, e.g. 1 canceled by the user, 7 already owned */
        void onPurchaseFailure(int errorCode);
    }

    private final BillingClient billingClient;
    private GetPurchasesCallback getPurchasesCallback;
    private PurchaseProductCallback purchaseProductCallback;

    public BYBillingClientHandler(GetPurchasesCallback callback, Context context) {
        this.getPurchasesCallback = callback;
        this.billingClient = BillingClient.newBuilder(context).setListener(this).build();
    }

    public BYBillingClientHandler(PurchaseProductCallback callback, Context context) {
        this.purchaseProductCallback = callback;
        this.billingClient = BillingClient.newBuilder(context).setListener(this).build();
    }

    /**
     * Looks up the in-app purchases the user owns; the connection is closed afterwards.
     */
    public void getPurchases() {
        whenConnected(new Runnable() {
            @Override
            public void run() {
                Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                billingClient.endConnection();
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && result.getPurchasesList() != null && !result.getPurchasesList().isEmpty()) {
                    getPurchasesCallback.purchasesFound(result);
                } else {
                    Log.d(TAG, "No purchases found (" + result.getResponseCode() + ")");
                    getPurchasesCallback.noPurchasesFound();
                }
            }
        });
    }

    /**
     * Asks the store for the product; its details, with the price, go to onOkResponse.
     */
    public void getPrice(final String productId) {
        whenConnected(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList(productId))
                        .setType(BillingClient.SkuType.INAPP).build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                            purchaseProductCallback.onOkResponse(skuDetailsList.get(0));
                        } else {
                            Log.d(TAG, "No product " + productId + " (" + billingResult.getResponseCode() + ")");
                            purchaseProductCallback.onEmptyResponse();
                        }
                    }
                });
            }
        });
    }

    /**
     * Starts the store's purchase flow for the product; how it ends goes to onPurchaseSuccess or
     * onPurchaseFailure.
     */
    public void launchBillingFlow(final Activity activity, final SkuDetails skuDetails) {
        whenConnected(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                BillingResult result = billingClient.launchBillingFlow(activity, params);
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    purchaseProductCallback.onPurchaseFailure(result.getResponseCode());
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                purchaseProductCallback.onPurchaseSuccess(purchase);
            }
        } else {
            Log.d(TAG, "Purchase not completed: " + billingResult.getResponseCode() + " "
                    + billingResult.getDebugMessage());
            purchaseProductCallback.onPurchaseFailure(billingResult.getResponseCode());
        }
    }

    private void whenConnected(final Runnable request) {
        if (billingClient.isReady()) {
            request.run();
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    request.run();
                } else {
                    Log.d(TAG, "Billing setup failed: " + billingResult.getResponseCode());
                    if (getPurchasesCallback != null) {
                        getPurchasesCallback.onSetupError();
                    } else {
                        purchaseProductCallback.onSetupError();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "Billing service disconnected");
            }
        });
    }
}
