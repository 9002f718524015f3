/*
 * Hosts a React Native screen inside an Android activity. onCreate builds a ReactInstanceManager
 * from the packaged JavaScript bundle and a fixed list of native packages, then requests a session
 * cookie for the stored user on a background task. Only after the cookie arrives does
 * startReactRootViewWithCookie mount the React app with user and cookie props and make it the
 * content view; if the request failed, an alert is shown instead. The lifecycle, back and key
 * overrides forward host events to the shared ReactInstanceManager, so the JavaScript side sees
 * pause, resume, destroy and back presses.
 */
package com.meltavex.meltavex2.ui.game;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.RNFetchBlob.RNFetchBlobPackage;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.model.BYUser;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.reactcommunity.rnlocalize.RNLocalizePackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.swmansion.reanimated.ReanimatedPackage;
import com.zmxv.RNSound.RNSoundPackage;

public class BrainBattleActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler {

    /**
     * Value the background task returns when requestCookie throws; startReactRootViewWithCookie
     * compares the result against it to choose between mounting the app and showing the error
     * dialog.
     */
    private static final String COOKIE_ERROR = "error";
    private ReactRootView mReactRootView;
    private ReactInstanceManager mReactInstanceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This user supplies the username for the cookie request; the user is loaded again later
        // when the props bundle is built.
        BYUser user = MeltaVex2.dataManager().getUserDAO().loadUser();
        // Native libraries are initialized before the instance manager is built.
        SoLoader.init(this, false);

        mReactRootView = new ReactRootView(this);

        // Developer support is off, so the JavaScript is read from the packaged asset. The manager
        // starts in RESUMED; onHostPause and onHostResume keep its state in step with the activity
        // afterwards.
        mReactInstanceManager = ReactInstanceManager.builder()
                .setApplication(getApplication())
                .setCurrentActivity(this)
                .setBundleAssetName("index.android.bundle")
                .setJSMainModulePath("/packages/brainbattle/mobile/index")
                .addPackage(new MainReactPackage())
                .addPackage(new RNFetchBlobPackage())
                .addPackage(new RNGestureHandlerPackage())
                .addPackage(new RNSoundPackage())
                .addPackage(new RNLocalizePackage())
                .addPackage(new ReanimatedPackage())
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .build();

        // This runs asynchronously, so the root view does not become the content until the cookie
        // request finishes; until then only the progress dialog is visible.
        getCookieAndStartReactRootView(user);
    }

    /**
     * Gets the connector singleton for this context and sets the stored user as its default before
     * returning it. It is called on the background thread in getCookieAndStartReactRootView.
     */
    public BYRESTConnector initRestConnector() {
        BYRESTConnector restConnector = BYRESTConnector.getInstance(this);
        BYUser user = MeltaVex2.dataManager().getUserDAO().loadUser();
        restConnector.setDefaultUser(user);
        return restConnector;
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // React calls this when JavaScript does not handle a back press, so the activity's default
        // back behaviour runs.
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mReactInstanceManager != null) {
            // The instance manager is told about destruction before the root view unmounts its
            // application.
            mReactInstanceManager.onHostDestroy(this);
        }
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses go to JavaScript first. If JavaScript does not handle one, React falls back
        // to invokeDefaultOnBackPressed.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key opens the React developer options dialog and consumes the event; every
        // other key falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    /**
     * Shows a spinner on the UI thread and requests the cookie for the user's username off the
     * main thread. It then dismisses the spinner and passes the result to
     * startReactRootViewWithCookie back on the UI thread.
     */
    public void getCookieAndStartReactRootView(final BYUser user) {
        new AsyncTask<Void, Void, String>() {
            ProgressDialog progressDialog = null;


            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(BrainBattleActivity.this);
                progressDialog.setMessage(getString(R.string.toast_not_connected_yet));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                BYRESTConnector restConnector = initRestConnector();
                try {
                    // Any exception from the connector or the request is turned into COOKIE_ERROR
                    // instead of being propagated.
                    return restConnector.requestCookie(user.getUsername());
                } catch (Exception e) {
                    return COOKIE_ERROR;
                }
            }

            @Override
            protected void onPostExecute(String cookie) {
                if (progressDialog != null) progressDialog.dismiss();
                startReactRootViewWithCookie(cookie);
            }

        }.execute();
    }


    /**
     * Any value other than COOKIE_ERROR counts as a valid cookie. It is passed to JavaScript as
     * the bysso prop, together with the cloud id, the username as email, login=false and the REST
     * and websocket base URLs.
     */
    public void startReactRootViewWithCookie(String cookie) {
        if (!cookie.equals(COOKIE_ERROR)) {
            BYUser user = MeltaVex2.dataManager().getUserDAO().loadUser();
            Bundle bundle = new Bundle();
            bundle.putString("userID", user.getCloudId());
            bundle.putString("email", user.getUsername());
            bundle.putString("bysso", cookie);
            bundle.putBoolean("login", false);
            bundle.putString("baseRestUrl", "https://learning.example/app/REST");
            bundle.putString("wsServerUrl", "wss://learning.example/app/game");
            mReactRootView.startReactApplication(mReactInstanceManager, "mobile", bundle);
            setContentView(mReactRootView);
        } else {
            // On failure no React app is mounted. Pressing OK dismisses the dialog and forwards a
            // back press to the instance manager.
            final AlertDialog dlg = new AlertDialog.Builder(this).create();

            dlg.setMessage(getString(R.string.error_communication_failed));
            dlg.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mReactInstanceManager.onBackPressed();
                        }
                    });
            dlg.show();
        }
    }
}
