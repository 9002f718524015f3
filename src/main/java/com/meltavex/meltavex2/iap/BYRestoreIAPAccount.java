package com.meltavex.meltavex2.iap;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.iap.util.IabHelper;
import com.meltavex.meltavex2.iap.util.IabResult;
import com.meltavex.meltavex2.iap.util.Inventory;
import com.meltavex.meltavex2.iap.util.Purchase;
import com.meltavex.meltavex2.ui.BYLoginActivity;
import com.meltavex.meltavex2.ui.dialog.BYProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class BYRestoreIAPAccount extends AsyncTask<Void, Void, Void> {
    private final static String TAG  = BYRestoreIAPAccount.class.getSimpleName();

    private IabHelper mHelper;
    private AppCompatActivity activity;
    private BYProgressDialog byProgressDialog;
    private BYIAPService byiapService;



    public BYRestoreIAPAccount(AppCompatActivity activity){
        this.activity = activity;
        this.byProgressDialog = new BYProgressDialog(this.activity, this.activity.getString(R.string.iap_please_wait), false, 0);

    }

    @Override
    protected void onPreExecute() {
        byProgressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        iapLogin();
        return null;
    }


    private void iapLogin() {

        byiapService = new BYIAPService();

        mHelper = new IabHelper(this.activity, "YOUR_BASE64_PUBLIC_LICENSE_KEY");


        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "in-app billing Setup finished");
                if (result.isFailure()) {

                    Log.d(TAG, "Problem setting up in-app billing: " + result);
                    destroy();
                    return;
                }

                if (!MeltaVex2.RELEASE_MODE) {

                    mHelper.enableDebugLogging(true, TAG);
                }


                List<String> additionalSkuList = new ArrayList<String>();
                additionalSkuList.add(MeltaVex2.applicationContext.getString(R.string.bundleapp_iap_product_id));

                mHelper.queryInventoryAsync(false, additionalSkuList, mGotInventoryListener);

            }
        });

        Log.d(TAG, "IAP Setup successful. Querying inventory.");

    }


    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
                destroy();
                return;
            }



            if (inventory.hasPurchase(MeltaVex2.applicationContext.getString(R.string.bundleapp_iap_product_id))) {
                Purchase premiumPurchase = inventory.getPurchase(MeltaVex2.applicationContext.getString(R.string.bundleapp_iap_product_id));
                byiapService.restoreBundleAppUser(premiumPurchase, restoreUserListener);
                return;
            }else{
                destroy();
            }


            Log.d(TAG, "Query inventory was successful.");

        }
    };


    BYIAPService.OnBundleAppRestoreUserListener restoreUserListener = new BYIAPService.OnBundleAppRestoreUserListener(){

        @Override
        public void onBundleAppRestoreUserFound() {
            destroy();
            Log.d(TAG, "User found by Token, routing to LoginActivity ");
            Intent intent = new Intent(activity,BYLoginActivity.class);
            intent.putExtra("CMD_PREVIOUS_LOGIN_FAILED", true);
            activity.startActivityForResult(intent, 1);

        }

        @Override
        public void onBundleAppRestoreUserNotFound() {
            destroy();
            Log.d(TAG, "No User found!");
        }
    };


    public void destroy(){
        byProgressDialog.dismiss();

        if (mHelper != null) {
            mHelper.dispose();
        }
        mHelper = null;


    }








}
