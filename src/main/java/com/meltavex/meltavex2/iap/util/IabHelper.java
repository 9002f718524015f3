package com.meltavex.meltavex2.iap.util;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase.PurchasesResult;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * Finds the in-app purchases the user owns, through the billing library. Only purchases whose
 * store signature verifies against the app's public key (base64, X.509) count; a key that can't
 * be read verifies none. Listeners are called on the main thread.
 */
public class IabHelper {

    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    private final String mSignatureBase64;
    private BillingClient mBillingClient;
    private boolean mDebugLog = false;
    private String mDebugTag = "IabHelper";

    public IabHelper(Context context, String base64PublicKey) {
        mSignatureBase64 = base64PublicKey;
        mBillingClient = BillingClient.newBuilder(context).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult,
                                           List<com.android.billingclient.api.Purchase> purchases) {
                // This helper starts no purchase flow.
            }
        }).build();
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (mBillingClient == null) {
                    return;
                }
                listener.onIabSetupFinished(new IabResult(billingResult.getResponseCode(),
                        billingResult.getDebugMessage()));
            }

            @Override
            public void onBillingServiceDisconnected() {
                logDebug("Billing service disconnected.");
            }
        });
    }

    /**
     * Looks up the verified in-app purchases. The inventory holds purchases only, so
     * querySkuDetails and moreSkus don't change it.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    QueryInventoryFinishedListener listener) {
        PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        Inventory inventory = new Inventory();
        if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchasesResult.getPurchasesList() != null) {
            for (com.android.billingclient.api.Purchase purchase : purchasesResult.getPurchasesList()) {
                if (verify(purchase.getOriginalJson(), purchase.getSignature())) {
                    inventory.addPurchase(new Purchase(purchase.getSku(), purchase.getPurchaseToken()));
                } else {
                    Log.w(mDebugTag, "Purchase signature verification failed, not adding item: " + purchase.getSku());
                }
            }
        }
        listener.onQueryInventoryFinished(new IabResult(purchasesResult.getResponseCode(),
                purchasesResult.getBillingResult().getDebugMessage()), inventory);
    }

    public void dispose() {
        logDebug("Disposing.");
        if (mBillingClient != null) {
            mBillingClient.endConnection();
        }
        mBillingClient = null;
    }

    private boolean verify(String signedData, String signature) {
        try {
            byte[] key = Base64.decode(mSignatureBase64, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(publicKey);
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            logDebug("Signature can't be verified: " + e);
            return false;
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(mDebugTag, msg);
        }
    }
}
