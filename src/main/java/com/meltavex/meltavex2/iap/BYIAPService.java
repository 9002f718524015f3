package com.meltavex.meltavex2.iap;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.cloud.util.BYGsonParser;
import com.meltavex.meltavex2.iap.util.Purchase;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;

import java.util.Collections;
import java.util.Set;

/**
 * Server lookups of in-app purchases: which account a bundle-app purchase belongs to. The request
 * runs in the background and the listener is called on the main thread; a failed request counts
 * as not found.
 */
public class BYIAPService {

    public interface OnBundleAppRestoreUserListener {
        void onBundleAppRestoreUserFound();

        void onBundleAppRestoreUserNotFound();
    }

    public void restoreBundleAppUser(final Purchase purchase, final OnBundleAppRestoreUserListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean found = false;
                try {
                    BYRESTConnector connector = BYRESTConnector.getInstance(MeltaVex2.applicationContext);
                    String tokens = BYGsonParser.getInstance().toJson(Collections.singletonList(purchase.getToken()));
                    Set<?> accounts = (Set<?>) connector.requestResource("/User/IAP/android/getUser",
                            new TypeToken<Set<String>>() {
                            }.getType(), tokens, false);
                    found = accounts != null && !accounts.isEmpty();
                } catch (Exception e) {
                    BYLogger.log(BYIAPService.class.getName(), BYLogSettings.Module.IAP, BYLogSettings.Level.e,
                            "Couldn't look the purchase up: " + e);
                }
                final boolean userFound = found;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (userFound) {
                            listener.onBundleAppRestoreUserFound();
                        } else {
                            listener.onBundleAppRestoreUserNotFound();
                        }
                    }
                });
            }
        }).start();
    }
}
