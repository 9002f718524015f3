package com.meltavex.meltavex2.iap;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.meltavex.meltavex2.BYApplication;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.cloud.BYSynchronizerService;
import com.meltavex.meltavex2.ui.BYAbstractActivity;
import com.meltavex.meltavex2.ui.BYListActivity;
import com.meltavex.meltavex2.ui.dialog.BYDialogCreator;
import com.meltavex.meltavex2.ui.dialog.BYDialogEventReceiver;
import com.meltavex.meltavex2.ui.preferences.BYSharedPreferences;

/**
 * The purchase screen of the full version (the product bundleapp_iap_product_id). On opening it
 * restores a purchase made before (BYRestoreIAPAccount); the buy button shows the store's price.
 * A completed purchase marks the product as shared, synchronizes and leads to the catalogue.
 */
public class BYIAPBillingActivity extends BYAbstractActivity
        implements BYBillingClientHandler.PurchaseProductCallback, BYDialogEventReceiver {

    private BYBillingClientHandler mBillingClientHandler;
    private SkuDetails mSkuDetails;
    private Button mPurchaseButton;

    @Override
    protected int getLayout() {
        return R.layout.contentview_iap_billing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.iap_unlock_full_version);

        mPurchaseButton = findViewById(R.id.btn_iap_purchase);
        mPurchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purchase();
            }
        });

        mBillingClientHandler = new BYBillingClientHandler(this, this);
        mBillingClientHandler.getPrice(getString(R.string.bundleapp_iap_product_id));

        if (savedInstanceState == null) {
            new BYRestoreIAPAccount(this).execute();
        }
    }

    private void purchase() {
        // Orientation is locked during the billing flow; every purchase callback unlocks it again.
        BYApplication.restrictOrientationChange(this);
        mBillingClientHandler.launchBillingFlow(this, mSkuDetails);
    }

    @Override
    public void onSetupError() {
        BYDialogCreator.getInstance(this).createServerUserMessageError(getString(R.string.error_billing_setup));
    }

    @Override
    public void onEmptyResponse() {
        BYDialogCreator.getInstance(this).createServerUserMessageError(getString(R.string.error_no_product_found));
    }

    @Override
    public void onOkResponse(SkuDetails skuDetails) {
        mSkuDetails = skuDetails;
        mPurchaseButton.setText(mSkuDetails.getPrice());
        mPurchaseButton.setAlpha(1f);
        mPurchaseButton.setEnabled(true);
    }

    @Override
    public void onPurchaseSuccess(Purchase purchase) {
        BYApplication.allowOrientationChange(this);

        MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE).edit()
                .putBoolean(BYSharedPreferences.PRODUCT_SHARED, true).apply();
        BYSynchronizerService.sendCommand(this, 1);
        BYDialogCreator.getInstance(this).createBundleAppLessonSuccessfullySharedDialog();
    }

    @Override
    public void onPurchaseFailure(int errorCode) {
        // 1: user canceled, 7: item already owned
        if (errorCode != 1 && !isFinishing()) {
            String msg;
            if (errorCode == 7) {
                msg = getString(R.string.error_product_already_owned);
            } else {
                msg = getString(R.string.error_while_purchasing);
            }
            BYDialogCreator.getInstance(this).createBundleAppRegistrationErrorDialog(msg);
        }

        BYApplication.allowOrientationChange(this);
    }

    @Override
    public void onButtonClick(String buttonId) {
        if ("goToCatalog".equals(buttonId)) {
            startActivity(new Intent(this, BYListActivity.class));
            finish();
        }
    }
}
