/*
 * Collects e-mail, password and an optional licence or coupon code, validates them and hands
 * registration to BYRegistrationService; on the anonymous layout it instead starts registering an
 * account without credentials. The launching intent's extras pick the mode: "anonymouse_login"
 * selects the anonymous layout, and "anonymous_to_regular_registration" makes register() rename
 * the current account instead of creating one. Every background request is preceded by
 * showProgressDialog(), which also locks orientation. Registration results arrive in
 * handleResponse(), and coupon checks report through the listener callbacks at the end; both
 * dismiss that dialog. Success either opens BYLoginActivity with the new credentials or, after a
 * rename, finishes this screen.
 */
package com.meltavex.meltavex2.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meltavex.meltavex2.BYApplication;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.cloud.BYAgbBackgroundLoader;
import com.meltavex.meltavex2.cloud.BYCouponInfoAsync;
import com.meltavex.meltavex2.cloud.BYRegistrationHandler;
import com.meltavex.meltavex2.cloud.BYRegistrationService;
import com.meltavex.meltavex2.model.game.BYProductCoupon;
import com.meltavex.meltavex2.persistence.SharedPreferencesUtil;
import com.meltavex.meltavex2.ui.dialog.BYDialogCreator;
import com.meltavex.meltavex2.ui.dialog.BYProductCouponDialog;
import com.meltavex.meltavex2.ui.dialog.BYProgressDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Activity for registering a new account, for turning an anonymous account into a regular one, or for starting
 * with an anonymous account.
 * 
 */
public class BYRegisterActivity extends BYAbstractActivity implements BYRegistrationHandler, BYCouponInfoAsync.CouponInfoAsyncListener {

    /** Classname for logging */
    public static final String TAG = BYRegisterActivity.class.getSimpleName();

    /** {@link Pattern} for the E-Mail validation */
    private static final Pattern EMAIL_PATTERN = Pattern.compile("\\b[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}\\b");

    /** E-Mail field */
    @BindView(R.id.emailForRegistrationEdit)
    EditText emailField;

    /** Password field */
    @BindView(R.id.passwordForRegistrationEdit)
    EditText passwordField;

    /**
     * Licence or coupon entry: a non-empty value is checked as a coupon in onRegister(), the same
     * text is passed as the licence to registerAsynchronous(), and the field is hidden when
     * BuildConfig.ENABLE_LICENCE_KEY is false.
     */
    @BindView(R.id.licencekeyRegistrationEdit)
    EditText licenceField;

    /** Button to show password while typing. */
    @BindView(R.id.show_password)
    ImageButton showPassword;

    /** Checkbox for accepting AGB */
    @BindView(R.id.acceptAGBCheckBox)
    CheckBox acceptAGB;
    
    /** Checkbox for accepting Datasecurity */
    @BindView(R.id.acceptDataSecurityCheckBox)
    CheckBox acceptDataSecurity;

    /** Boolean if anonymous user should be registered with regular account */
    private boolean anonymous_to_regular_registration = false;

    /** Progress dialog shown while a coupon check or registration is running */
    private ProgressDialog progressDialog;

    /**
     * Returns -1 because the layout is not fixed here: onCreate() picks one of two layouts from
     * the intent extras and calls setContentView() itself.
     */
    @Override
    protected int getLayout() {
        return -1;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // The anonymous layout only gets its content view, so views are not bound and none of the
        // listeners below are attached; onContinue() uses none of the bound fields.
        if (extras != null &&
                extras.getBoolean("anonymouse_login", false)) {
            setContentView(R.layout.contentview_register_anonymously);

        }else {

            if (extras != null) {
                // Read only on the regular layout; when true, register() renames the existing
                // anonymous account rather than creating a new one.
                this.anonymous_to_regular_registration = extras.getBoolean("anonymous_to_regular_registration", false);
            }
            setContentView(R.layout.contentview_register);
            // Must follow setContentView(): the binding searches the window's decor view and fails
            // if a required id is missing from the layout just set.
            ButterKnife.bind(this);

            // Setting Focus on emailfield
            emailField.requestFocus();

            // Prefill happens only when both keys are present, so a username without a password
            // fills neither field.
            if (extras != null && extras.containsKey("CMD_LOGIN_USERNAME_KEY") && extras.containsKey("CMD_LOGIN_PASSWORD_KEY")) {
                emailField.setText(extras.getString("CMD_LOGIN_USERNAME_KEY"));
                passwordField.setText(extras.getString("CMD_LOGIN_PASSWORD_KEY"));
            }

            Button AGB_button = findViewById(R.id.acceptAGB);
            AGB_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BYRegisterActivity.this, BYBusinessTermsActivity.class);
                    startActivity(intent);
                }
            });

            Button DataSec_button = findViewById(R.id.acceptDataSecurity);
            DataSec_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BYRegisterActivity.this, BYDataSecurityActivity.class);
                    startActivity(intent);
                }
            });
            Button withdrawal_button = findViewById(R.id.acceptWithDrawal);
            withdrawal_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BYRegisterActivity.this, BYWithDrawalActivity.class);
                    startActivity(intent);
                }
            });
            // Outside release mode the form is prefilled with a debug account that already passes
            // validation.
            if (!MeltaVex2.RELEASE_MODE) {
                randomRegister();
            }
            new BYAgbBackgroundLoader(this).execute();

            if (showPassword != null) {
                showPassword.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Holding the button switches to plain text, and releasing restores the
                        // password variation; returning true consumes the touch, so no click
                        // handling follows.
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            passwordField.setInputType(InputType.TYPE_CLASS_TEXT);
                        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        }
                        return true;
                    }
                });
            }

            if(!BuildConfig.ENABLE_LICENCE_KEY){
                licenceField.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Goes back to the previous screen. This method is called when the cancel Button is clicked
     * 
     */
    public void onCancel(final View v) {
        this.onBackPressed();
    }

    /**
     * Checks the entered coupon code if there is one, otherwise starts the registration. This method is called when
     * the "REGISTER" Button is clicked
     * 
     */
    public void onRegister(final View v) {
        // A non-empty code is checked first and registration is not started here;
        // BYCouponInfoAsync reports back through onPostExecute(), onSuccess(), onErrorDialog() or
        // onErrorTextField(). An empty code goes straight to register().
        String couponCode = licenceField.getText().toString();
        if(StringUtils.isNotEmpty(couponCode)) {
            showProgressDialog();
            new BYCouponInfoAsync(this).execute(couponCode);
        }else{
            register();
        }

    }

    /**
     * Both branches run asynchronously with this activity as handler, so their result arrives in
     * handleResponse(); the licence text is sent without validation and may be empty.
     */
    public void register(){
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();
        String licence = licenceField.getText().toString();

        // Invalid input returns before the progress dialog is shown, so no dialog stays open and
        // orientation stays unlocked.
        if (!isInputDataValid(email, password)) {
            return;
        }

        showProgressDialog();

        if (anonymous_to_regular_registration) {
            Log.d(TAG, "###################################### MAKE ANONYMOUS TO REGULAR ACCOUNT");

            BYRegistrationService registrationService = new BYRegistrationService(this);
            registrationService.renameUserAccount(this, email, password);
        } else{
            BYRegistrationService registrationService = new BYRegistrationService(this);
            registrationService.registerAsynchronous(this, email, password, licence, false);
        }
    }

    /**
     * This method is called when the "Anonymous Login" Button is clicked
     *
     */
    public void onContinue(final View v) {
        // Marks anonymous login through SharedPreferencesUtil and under "anonymouse_login" in the
        // application's private preferences; commit() writes synchronously, so the flag is stored
        // before the request starts.
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(this);
        sharedPreferencesUtil.setAnonymousLogin(true);

        SharedPreferences settings = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("anonymouse_login", true);
        editor.commit();

        showProgressDialog();
        // registering an anonymous account in the background
        BYRegistrationService registrationService = new BYRegistrationService(this);
        registrationService.registerAsynchronous(this, null, null, null, true);
    }

    /**
     * Checks run in the order e-mail, password length, terms, data security and stop at the first
     * failure, so only one error dialog appears. Passwords need at least 6 characters: "abc12" (5)
     * fails, "abc123" passes.
     */
    private boolean isInputDataValid(String email, String password) {
        boolean agbAccepted = acceptAGB.isChecked();
        boolean dataSecurityAccepted = acceptDataSecurity.isChecked();

        // checking if Email is valid
        Matcher emailMatcher = EMAIL_PATTERN.matcher(email);
        if (!emailMatcher.matches()) {
            BYDialogCreator.getInstance(this).createInvalidEmail();
            return false;
        }

        // checking if password is valid
        if (password.length() < 6) {
            BYDialogCreator.getInstance(this).createPasswordTooShort();
            return false;
        }

        if (!agbAccepted) {
            BYDialogCreator.getInstance(this).createAGBNotAccepted();
            return false;
        }
        if (!dataSecurityAccepted) {
            BYDialogCreator.getInstance(this).createDataSecurityNotAccepted();
            return false;
        }
        return true;
    }

    
    /**
     * Showing a progress dialog; it is shown either while checking a coupon code or while
     * performing the registration
     */
    private void showProgressDialog() {
        // used to restrict the orientation change
        BYApplication.restrictOrientationChange(this);

        // The title follows the same "anonymouse_login" extra that chose the layout: the
        // initialize text in anonymous mode, the register text otherwise. Each call creates a new
        // dialog and overwrites progressDialog.
        Bundle extras = getIntent().getExtras();
        if (extras != null &&
                extras.getBoolean("anonymouse_login", false)) {
            progressDialog = new BYProgressDialog(this, getResources().getString(R.string.initialize), false, 0);
            progressDialog.show();
        } else {
            progressDialog = new BYProgressDialog(this, getResources().getString(R.string.register), false, 0);
            progressDialog.show();
        }

    }

    /**
     * Shows the registration success dialog, which then opens the login activity
     */
    private void handleSuccessfullyRegistered() {
        Bundle extras = getIntent().getExtras();
        boolean anonymous=extras != null && extras.getBoolean("anonymouse_login", false);
                /* Creating a dialog and describing the text */
                BYDialogCreator.getInstance(this).createRegistrationSuccess(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // Runs when the success dialog is confirmed: the username and password
                        // from BYRegistrationService's static getters are sent under the same keys
                        // onCreate() reads for prefilling, and starting for a result makes
                        // onActivityResult() run when the login screen returns.
                        Log.d(TAG,"Callable after pressing ok");
                        Bundle extras = new Bundle();
                        extras.putString("CMD_LOGIN_USERNAME_KEY", BYRegistrationService.getUsername());
                        extras.putString("CMD_LOGIN_PASSWORD_KEY", BYRegistrationService.getPassword());

                        Intent intent = new Intent(BYDialogCreator.getActivity(), BYLoginActivity.class);
                        intent.putExtras(extras);
                        BYRegisterActivity.this.startActivityForResult(intent, 1);
                        return null;
                    }
                }, anonymous);
    }
    
    /**
     * Informs the users that his account was successfully renamed
     */
    private void handleSuccessfullyRenamed() {
        final BYRegistrationService registrationService = new BYRegistrationService(this);
        // The service update runs before the dialog appears; confirming the dialog finishes this
        // activity, returning to the screen that opened it.
        registrationService.updateAfterSuccessfullyregistered();
        /* Creating a dialog and describing the text */
        BYDialogCreator.getInstance(this).createRenamingSuccessDialog(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Log.d(TAG, "Going back to the activity before registering anonymous user acc");
                finish();
                return null;
            }
        });
    }
    

    @Override
    public void handleResponse(BYRegistrationService.RegistrationResult ret, String userMessage) {
        Log.d(TAG, "ReturnValue / RegistrationResult: " + ret.toString());

        // showProgressDialog() runs before each registration request in this class, so the dialog
        // is dismissed here for every result, including values the default branch ignores.
        progressDialog.dismiss();
        
        switch (ret) {
        case RENAMINGSUCCESS:
            Log.d(TAG, "Anonymous User was successfully registered afterwards");
            handleSuccessfullyRenamed();
            break;
            
        case REGISTERSUCCESS:
            Log.d(TAG, "Regular Registration successfully... now routing to BYLoginActivity.");
            handleSuccessfullyRegistered();
            break;

        case REGISTERACCOUNTEXISTS:
            BYDialogCreator.getInstance(this).createUsernameAlreadyExists();
            break;

        case EXCEPTION:
            BYDialogCreator.getInstance(this).createUnexpectedExceptionMail("");
            break;

        case NOINTERNETCONECTION:
            BYDialogCreator.getInstance(this).createNoInternetConnectionAvailable();
            break;

        case WRONGDBVERSION:
            BYDialogCreator.getInstance(this).createDialogWrongDBVersion();
            break;

        case MAINTANANCEMODE:
            BYDialogCreator.getInstance(this).createPreCallServiceCheckFailed();
            break;

        case UNAUTHORIZED:
            BYDialogCreator.getInstance(this).createLoginFailedDialog();
            break;

        case SERVER_UNREACHABLE:
            BYDialogCreator.getInstance(this).createServerUnreachable();
            break;
        // The server's own text is shown unchanged; for CODE_ALREADY_USED a local coupon-used text
        // is shown instead.
        case SERVER_USER_MESSAGE:
            BYDialogCreator.getInstance(this).createServerUserMessageError(userMessage);
            break;
        case CODE_ALREADY_USED:
            BYDialogCreator.getInstance(this).createServerUserMessageError(getString(R.string.product_coupon_used));
            break;
        default:
            break;
        }
        // Releases the orientation lock taken in showProgressDialog(), after the dialog for this
        // result has been created.
        BYApplication.allowOrientationChange(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // if the app is exiting, close this activity as well
        if (BYExitNotifier.getInstance().isExitting()) {
            // Runs after any started activity returns, such as the login screen, so this screen
            // closes too when BYExitNotifier reports an app-wide exit.
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Keeps the rename mode across recreation; onRestoreInstanceState() reads it back with
        // false as default, matching the field's initial value.
        outState.putBoolean("anonymous_to_regular_registration", anonymous_to_regular_registration);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        this.anonymous_to_regular_registration = savedInstanceState.getBoolean("anonymous_to_regular_registration", false);
    }

    /**
     * The e-mail embeds the current time as HH-mm-ss, so at 14:05:09 it contains
     * "debugUser-14-05-09" and differs each second; the 13-character password and both ticked
     * checkboxes let isInputDataValid() pass.
     */
    public void randomRegister() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH-mm-ss");
        Date date = new Date();
        String mail = "debugUser-" + sdf.format(date) + "@debug-mail.example";

        emailField.setText(mail);
        passwordField.setText("debugpassword");

        acceptAGB.setChecked(true);
        acceptDataSecurity.setChecked(true);

    }

    @Override
    public void onPostExecute() {
        // Closes the dialog shown by onRegister() when the coupon check ends; its outcome is
        // reported through the other listener methods.
        progressDialog.dismiss();

    }

    @Override
    public void onSuccess(BYProductCoupon productCoupon) {
        BYProductCouponDialog dialog =BYProductCouponDialog.newInstance(productCoupon);
        dialog.setPositiveButton(getString(R.string.product_coupon_confirm));
        dialog.setNegativeButton(getString(android.R.string.cancel),"dismiss");
        dialog.show(getSupportFragmentManager(),"productCouponDialog");
    }

    @Override
    public void onErrorDialog(String message) {
        BYDialogCreator.getInstance(this).createServerUserMessageError(message);
    }

    @Override
    public void onErrorTextField(String message) {
        // Field errors are attached to the licence input itself, while onErrorDialog() shows
        // messages in a dialog.
        licenceField.setError(message);
    }
}
