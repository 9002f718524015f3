/*
 * Shows the entry screen that sends the user to login, registration or anonymous start, and
 * restores an account from existing purchases when in-app purchases are enabled. On create, unless
 * a mail choice dialog was already shown before a recreation, it shows a spinner and asks the
 * billing handler for purchases. The handler answers through onSetupError, noPurchasesFound or
 * purchasesFound. Found purchases go to RestorePurchaseAsync, which posts their tokens to the
 * server and gets back a set of mail addresses: one address opens the login screen prefilled,
 * several open a choice dialog. Back presses and returns from child screens both use the shared
 * BYExitNotifier flag, so the whole task closes together.
 */
package com.meltavex.meltavex2.ui;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.billingclient.api.Purchase;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.authorization.PreCallServiceCheck;
import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.cloud.util.AsyncTaskResult;
import com.meltavex.meltavex2.cloud.util.BYGsonParser;
import com.meltavex.meltavex2.exceptions.BYMaintenanceModeException;
import com.meltavex.meltavex2.iap.BYBillingClientHandler;
import com.meltavex.meltavex2.ui.dialog.BYDialogCreator;
import com.meltavex.meltavex2.ui.dialog.BYProgressDialog;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Activity for choose login type.
 */
public class BYChooseLoginActivity extends AppCompatActivity
        implements BYBillingClientHandler.GetPurchasesCallback {

    private static final String  TAG                       = BYChooseLoginActivity.class.getSimpleName();
    /**
     * Milliseconds within which a second back press exits; e.g. presses at 10000 and 12000 ms
     * differ by 2000, which is not above 2500, so the second press exits.
     */
    private static final int     EXIT_TRESHOLD             = 2500;
    /**
     * Bundle key under which mMailDialogShown is saved in onSaveInstanceState and read in
     * recoverSavedInstance.
     */
    public static final String MAIL_DIALOG_SHOWN = "MAIL_DIALOG_SHOWN";
    /**
     * Intent extra key that carries the single restored mail address to BYLoginActivity.
     */
    public static final String INTENT_IN_APP_RESTORE_MAIL = "INTENT_IN_APP_RESTORE_MAIL";
    /**
     * Set once the choose-account dialog has been shown; it survives recreation and then
     * suppresses the purchase lookup in onCreate.
     */
    private              boolean mMailDialogShown          = false;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    private long mLastPressedTime = 0;
    /**
     * Created by showSpinner and null until then, which hideSpinner checks for.
     */
    BYProgressDialog mProgressDialog;

    /**
     * Filled by ButterKnife.bind in onCreate through the generated binding class; null before that
     * call.
     */
    @BindView(R.id.btn_login)
    Button loginButton;
    @BindView(R.id.btn_register)
    Button registerButton;
    @BindView(R.id.btn_start_now)
    Button startNowButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before the purchase check further down, so that check sees the saved dialog
        // flag.
        if (savedInstanceState != null) {
            recoverSavedInstance(savedInstanceState);
        }
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.contentview_choose_login);

        // Must come after setContentView, because the binding looks the buttons up in the decor
        // view.
        ButterKnife.bind(this);

        // Build flag that chooses between a blank title with no up arrow and the app name as
        // title.
        if (BuildConfig.EMPTY_CHOOSELOGIN_ACTIONBAR) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(false);
            setTitle("");
        } else {
            setTitle(R.string.app_name);
        }
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Login Button Pressed - Go To Login View");
                Intent intent = new Intent(BYChooseLoginActivity.this, BYLoginActivity.class);
                // All three buttons use request code 1; onActivityResult ignores the code and only
                // checks the exit flag.
                startActivityForResult(intent, 1);
            }
        });

        // Each button is shown or removed from the layout by its own build flag; GONE also frees
        // its space.
        loginButton.setVisibility(BuildConfig.SHOW_LOGIN_BUTTON ? View.VISIBLE : View.GONE);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Register Button Pressed - Go To Registration");

                Intent intent = new Intent(BYChooseLoginActivity.this, BYRegisterActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        registerButton.setVisibility(BuildConfig.SHOW_REGISTER_BUTTON ? View.VISIBLE : View.GONE);

        startNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Anonymous Registration Button Pressed - Go To Anonymous Registration View");

                Intent intent = new Intent(BYChooseLoginActivity.this, BYRegisterActivity.class);
                // Opens the same screen as the register button, switched to anonymous mode by this
                // extra.
                intent.putExtra("anonymouse_login", true);
                startActivityForResult(intent, 1);
            }
        });
        startNowButton.setVisibility(BuildConfig.SHOW_ANONYMOUS_LOGIN_BUTTON ? View.VISIBLE : View.GONE);

        // Skipped after a recreation once the choose dialog was shown, so the server lookup and
        // its dialog are not triggered again. The spinner shown here is hidden by the billing
        // callback or by the restore task.
        if (!mMailDialogShown && BuildConfig.ENABLE_IN_APP_PURCHASE) {
            showSpinner();
            // This activity is the callback, so the handler replies through onSetupError,
            // noPurchasesFound or purchasesFound.
            new BYBillingClientHandler(BYChooseLoginActivity.this, this).getPurchases();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen that exits the app sets the shared flag; finishing here closes this
        // screen as well instead of leaving it behind.
        if (BYExitNotifier.getInstance().isExitting()) {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the dialog flag is saved; the spinner and any open dialog are not.
        outState.putBoolean(MAIL_DIALOG_SHOWN, mMailDialogShown);
    }

    private void recoverSavedInstance(Bundle savedInstance) {
        // just store the values here as dialog will be recreated when iap is asynchronously auto-restored
        mMailDialogShown = savedInstance.getBoolean(MAIL_DIALOG_SHOWN, false);
    }

    /**
     * Billing could not be set up, so the spinner is removed and the user is told that the restore
     * failed.
     */
    @Override
    public void onSetupError() {
        hideSpinner();
        final String msg = getString(R.string.error_billing_setup_restore);
        BYDialogCreator.getInstance(this).createServerUserMessageError(msg);
    }

    /**
     * With nothing to restore, only the spinner is removed so the user can pick a login option.
     */
    @Override
    public void noPurchasesFound() {
        hideSpinner();
    }

    /**
     * The spinner stays up here; RestorePurchaseAsync hides it in onPostExecute.
     */
    @Override
    public void purchasesFound(Purchase.PurchasesResult purchases) {
        // get mail address for every purchase token
        RestorePurchaseAsync async = new RestorePurchaseAsync();
        async.execute(purchases);
    }

    /**
     * Started without a request code, so returning from this login screen does not reach
     * onActivityResult.
     */
    private void switchToLoginWithMail(String mail) {
        Log.d(TAG, "Meltavex user successfully restored (" + mail + ")");
        Intent intent = new Intent(BYChooseLoginActivity.this, BYLoginActivity.class);
        intent.putExtra(INTENT_IN_APP_RESTORE_MAIL, mail);
        startActivity(intent);
    }

    /**
     * Puts a newline before each address; e.g. addresses a and b give a newline, a, a newline, b.
     */
    private void showDialogWithMails(List<String> mails) {
        // create mailList for dialog
        final StringBuilder sb = new StringBuilder();
        for (String mail : mails) {
            sb.append("\n").append(mail);
        }
        String mailList = sb.toString();
        Log.d(TAG, "Multiple mail addresses found while restoring:" + mailList);
        // Set before the dialog is created, so a recreation while the dialog is open saves true
        // and skips a second lookup.
        mMailDialogShown = true;
        BYDialogCreator.getInstance(BYChooseLoginActivity.this).createRestoreAccountDialog(mailList);
    }

    /**
     * Runs the server lookup off the UI thread; the result wraps either the set of mail addresses
     * or the exception that was thrown.
     */
    private class RestorePurchaseAsync extends AsyncTask<Purchase.PurchasesResult, Void, AsyncTaskResult<Set<String>>> {
        @Override
        protected AsyncTaskResult<Set<String>> doInBackground(Purchase.PurchasesResult... purchases) {
            // Only the first argument is read; purchasesFound passes exactly one.
            List<String> purchaseTokens = getPurchaseTokens(purchases[0]);
            final BYRESTConnector connector = BYRESTConnector.getInstance(MeltaVex2.applicationContext);
            try {
                // When the server pre-check refuses, a maintenance exception is thrown and caught
                // below, so it reaches onPostExecute as an error.
                if (PreCallServiceCheck.getInstance(connector).serverRequestGranted(MeltaVex2.applicationContext)) {
                    // The tokens are sent as a JSON array body.
                    String tokenString = BYGsonParser.getInstance().toJson(purchaseTokens);

                    TypeToken<Set<String>> token   = new TypeToken<Set<String>>() {
                    };
                    // The TypeToken supplies the generic Set<String> type used to deserialise the
                    // response, and the unchecked cast relies on it.
                    Set<String> result = (Set<String>) connector.requestResource("/User/IAP/android/getUser",
                            token.getType(), tokenString, false);
                    return new AsyncTaskResult<>(result);
                } else {
                    throw new BYMaintenanceModeException(getString(R.string.error_precall_service_message));
                }
            } catch (Exception e) {
                // Any exception, including the maintenance one, becomes an error result that
                // onPostExecute handles on the UI thread.
                return new AsyncTaskResult<>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<Set<String>> result) {
            hideSpinner();
            // IOException maps to the unreachable-server message, the maintenance exception to the
            // pre-check message, and anything else to the generic restore error.
            if (result.getError() != null) {
                // error
                Exception exception = result.getError();
                String message = getString(R.string.error_restore_purchases);
                if (exception instanceof IOException) {
                    message = getString(R.string.error_server_unreachable);
                } else if (exception instanceof BYMaintenanceModeException) {
                    message = getString(R.string.error_precall_service_message);
                }
                BYDialogCreator.getInstance(BYChooseLoginActivity.this).createServerUserMessageError(message);
            } else if (result.getResult() != null && !result.getResult().isEmpty()) {
                final Set<String> mailAddresses = result.getResult();
                // Because the result is a Set, several purchases made by one account collapse into
                // a single address and go straight to login.
                if (mailAddresses.size() == 1) {
                    // show the relevant mail in login form
                    switchToLoginWithMail(mailAddresses.iterator().next());
                } else {
                    // more than 1 result, show choose dialog
                    showDialogWithMails(new ArrayList<>(mailAddresses));
                }
            }
        }

        /**
         * Collects each purchase token in list order; an empty purchase list gives an empty JSON
         * array.
         */
        private List<String> getPurchaseTokens(Purchase.PurchasesResult purchases) {
            List<String> purchaseTokens = new ArrayList<>();
            for (Purchase purchase : purchases.getPurchasesList()) {
                purchaseTokens.add(purchase.getPurchaseToken());
            }
            return purchaseTokens;
        }
    }


    /**
     * Shows a progress dialog with the initialize text while billing and the server lookup run.
     */
    private void showSpinner() {
        final String dialogMessage = getString(R.string.initialize);
        this.mProgressDialog = new BYProgressDialog(this, dialogMessage, false, 0);
        this.mProgressDialog.show();
    }

    /**
     * Does nothing when no spinner was ever created.
     */
    private void hideSpinner() {
        if (mProgressDialog != null) mProgressDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // With the exit toast enabled, a first back press only warns and a second press within
        // EXIT_TRESHOLD ms exits; with it disabled, one press exits.
        if (MeltaVex2.EXIT_TOAST_IS_ENABLED) {
            long currentTime = System.currentTimeMillis();

            if (currentTime - mLastPressedTime > EXIT_TRESHOLD) {
                Toast.makeText(this, getApplicationContext().getString(R.string.exit_toast),
                        Toast.LENGTH_SHORT).show();
                mLastPressedTime = currentTime;
            } else {
                exit();
            }
        } else {
            exit();
        }
    }

    /**
     * Sets the shared exit flag first so activities that get a result finish too, then finishes
     * this activity and all activities below it with the same affinity. The compat call covers API
     * levels before Jelly Bean.
     */
    private void exit() {
        BYExitNotifier.getInstance().doExit(true);
        finish();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        } else {
            ActivityCompat.finishAffinity(this);
        }
    }
}
