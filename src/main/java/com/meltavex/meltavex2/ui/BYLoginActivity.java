/*
 * Runs the login screen: onCreate chooses one of five start cases from the stored user and the
 * intent extras, then fills and locks the email and password fields to match. The first case opens
 * the home screen at once. Another case passes its credentials straight to startLogin, which sends
 * a CMD_LOGIN command with the credentials to BYSynchronizerService. In the other cases the user
 * logs in through onLogin. When BuildConfig.ENABLE_SERVER_CONFIG is set, the screen also loads a
 * list of server configs into a searchable spinner, and the chosen entry's name and URL are
 * written to shared preferences. Two flags set by the Retrofit callbacks and the spinner listener
 * decide whether onLogin lets a login start.
 */
package com.meltavex.meltavex2.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meltavex.meltavex2.BYApplication;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.cloud.BYLoginService;
import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.cloud.BYSynchronizerService;
import com.meltavex.meltavex2.model.BYUser;
import com.meltavex.meltavex2.persistence.SharedPreferencesUtil;
import com.meltavex.meltavex2.ui.dialog.BYDialogCreator;
import com.meltavex.meltavex2.ui.util.ServerConfigData;
import com.google.android.material.snackbar.Snackbar;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BYLoginActivity extends BYAbstractLoginActivity {

    public static final String TAG = "BYLoginActivity";

    /**
     * Built in onCreate and read there to tell whether the last registration was anonymous (cases
     * 3 and 4).
     */
    private SharedPreferencesUtil sharedPreferencesUtil;
    @BindView(R.id.searchSpinner)
    SearchableSpinner spinner;

    /**
     * The stored user, loaded once in onCreate; null when no user has been saved.
     */
    private BYUser user;
    private EditText editTextEmail;
    private EditText editTextPassword;
    String restoreMail;
    private LinearLayout rootLayout;

    /**
     * The list handed to the spinner adapter at creation; the config callback later points this
     * field at the sorted response list, with the hint entry at index 0.
     */
    List<ServerConfigData> serverlist = new ArrayList<ServerConfigData>();
    List<ServerConfigData> data = new ArrayList<ServerConfigData>();
    /**
     * Set by the spinner listener: true only while an entry above position 0 is selected.
     */
    boolean isSchoolChoosen = false;
    /**
     * Starts true and is cleared only by a config response that has a body, so login stays blocked
     * until the server list has arrived.
     */
    boolean isResponseFailure = true;

    /**
     * Credentials carried from the intent extras for an automatic login; startLogin fills them
     * from the fields when they are empty or when the login is not automatic.
     */
    private String _username = "";
    private String _password = "";

    /**
     * Taken from the CMD_PREVIOUS_LOGIN_FAILED extra; makes the back button end the whole app.
     */
    private boolean previousLoginFailed = false;
    boolean automaticLogin = false;
    /**
     * Makes back show the recovery snackbar again instead of leaving.
     */
    boolean inAppPurchaseRestore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // Binding must come before any use of spinner, which createSpinnerAndCallData needs at the
        // end of onCreate.
        ButterKnife.bind(this);
        sharedPreferencesUtil = new SharedPreferencesUtil(this);
        user = MeltaVex2.dataManager().getUserDAO().loadUser();
        editTextEmail = findViewById(R.id.login_edit_email);
        editTextPassword = findViewById(R.id.login_edit_password);
        Button button = findViewById(R.id.onLoginButton);
        rootLayout = findViewById(R.id.loginLayout);
        Bundle extras = getIntent().getExtras();

        // extras is non-null here, because hasExtra found the key.
        if (getIntent().hasExtra("CMD_PREVIOUS_LOGIN_FAILED")) {
            this.previousLoginFailed = extras.getBoolean("CMD_PREVIOUS_LOGIN_FAILED");
        }

        if (getIntent().hasExtra("INTENT_IN_APP_RESTORE_MAIL")) {
            Snackbar.make(rootLayout, R.string.snackbar_account_recovered, Snackbar.LENGTH_LONG).show();

            //that variable is only used on backpressed, in order to display a snackbar again
            inAppPurchaseRestore = true;
            restoreMail = getIntent().getStringExtra("INTENT_IN_APP_RESTORE_MAIL");
            changeTextView(editTextEmail, restoreMail, false);
        } else if (user != null && !user.getPassword().isEmpty() && !user.getUsername().isEmpty()
                && user.getAcceptedLegalVersion() > 0) {
            Log.d(TAG, "Login Condition #1 - login with preexistent account");
            // An already registered User opened the App -> We login
            // using the stored username and password
            changeTextView(editTextEmail, user.getUsername(), false);
            changeTextView(editTextPassword, user.getPassword(), false);
            _password = "";
            _username = "";
            // A null text keeps the button's label and only disables it; the return means that no
            // listeners or spinner are set up for this screen.
            changeTextView(button, null, true);
            startHomeActivity();
            return;
        } else if (user != null && !user.getUsername().isEmpty() && user.getPassword().isEmpty()) {
            Log.d(TAG, "Login Condition #2 - login attempt after pw changed");
            // A registered User has reset password -> has to log in with new one
            automaticLogin = false;
            changeTextView(editTextEmail, user.getUsername(), false);
            changeTextView(editTextPassword, "", true);
        } else if (user == null && extras != null && extras.containsKey("CMD_LOGIN_USERNAME_KEY") && extras.containsKey
                ("CMD_LOGIN_PASSWORD_KEY") && sharedPreferencesUtil.isAnonymousLogin()) {
            Log.d(TAG, "Login Condition #3 - login after anonymous registration");

            changeTextView(editTextEmail, getString(R.string.anonymous_user), false);

            changeTextView(editTextPassword, "******", false);
            _username = extras.getString("CMD_LOGIN_USERNAME_KEY", "");
            _password = extras.getString("CMD_LOGIN_PASSWORD_KEY", "");
            automaticLogin = true;
        } else if (user == null && extras != null && extras.containsKey("CMD_LOGIN_USERNAME_KEY") && extras.containsKey
                ("CMD_LOGIN_PASSWORD_KEY") && !sharedPreferencesUtil.isAnonymousLogin()) {
            Log.d(TAG, "Login Condition #4 - login after regular registration");

            // Someone just registered -> We display given username
            // and password and auto-validate if SERVER_AUTO_ACTIVATES_ON_REGISTRATION
            changeTextView(editTextEmail, extras.getString("CMD_LOGIN_USERNAME_KEY", ""),
                    !MeltaVex2.SERVER_AUTO_ACTIVATES_ON_REGISTRATION);
            changeTextView(editTextPassword, extras.getString("CMD_LOGIN_PASSWORD_KEY", ""),
                    !MeltaVex2.SERVER_AUTO_ACTIVATES_ON_REGISTRATION);
            _username = extras.getString("CMD_LOGIN_USERNAME_KEY", "");
            _password = extras.getString("CMD_LOGIN_PASSWORD_KEY", "");
            automaticLogin = MeltaVex2.SERVER_AUTO_ACTIVATES_ON_REGISTRATION;
        } else {
            Log.d(TAG, "Login Condition #5 - standard login page");
            // Release builds start with empty fields; other builds start with preset test values.
            if (MeltaVex2.RELEASE_MODE) {
                changeTextView(editTextEmail, "", true);
                changeTextView(editTextPassword, "", true);
            } else {
                changeTextView(editTextEmail, "test@testmail.example", true);
                changeTextView(editTextPassword, "TEST_PASSWORD_PLACEHOLDER", true);
            }
            _username = "";
            _password = "";
            automaticLogin = false;
        }

        // Password recovery button
        TextView passwordForgot = findViewById(R.id.passwordForgot);
        passwordForgot.setPaintFlags(passwordForgot.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Runs only after the user confirms the dialog. It requests recovery for the text now in
        // the email field. Any exception, and not only a network failure, shows the
        // server-unreachable dialog in place of the password-sent dialog.
        Callable<Void> passwordRecoveryConfirmed = new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                BYRESTConnector restClient = BYRESTConnector.getInstance(getApplicationContext());
                BYLoginService loginService = new BYLoginService(restClient, BYLoginActivity.this);

                String username = editTextEmail.getText().toString();
                try {
                    loginService.passwordRecovery(username);
                    BYDialogCreator.getInstance(BYLoginActivity.this).createPasswordSentDialog();
                } catch (Exception e) {
                    BYDialogCreator.getInstance(BYLoginActivity.this).createServerUnreachable();
                }
                return null;
            }
        };

        passwordForgot.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The email is checked before the confirmation dialog opens, so an empty or
                // malformed address never reaches the recovery call.
                if (isInputDataValid(editTextEmail.getText().toString())) {
                    BYDialogCreator.getInstance(BYLoginActivity.this)
                            .createPasswordConfirmationDialog(passwordRecoveryConfirmed);
                }
            }
        });

        // An automatic login skips the keyboard listener and the server spinner.
        if (automaticLogin) {
            startLogin();
            return;
        } else {
            // Fires on every layout pass of the root layout, so the keyboard height is recomputed
            // each time the layout changes, for example when the keyboard opens.
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    BYApplication.setKeyboardHeight(rootLayout, BYLoginActivity.this);
                }
            });
            if (BuildConfig.ENABLE_SERVER_CONFIG) {
                createSpinnerAndCallData();
            }
        }
    }

    /**
     * Shows one dialog for the first failing check and returns false. For example, "" gets the
     * empty-email dialog, and "abc" fails the Patterns.EMAIL_ADDRESS check and gets the
     * invalid-email dialog.
     */
    private boolean isInputDataValid(String username) {
        if (username.isEmpty()) {
            BYDialogCreator.getInstance(this).createEmptyEmail();
            return false;
        } else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(username).matches()) {
            BYDialogCreator.getInstance(this).createInvalidEmail();
            return false;
        }
        return true;
    }

    /*
     * Set the passed text to the passed view and set the clickable status to the passed value.
     */
    private void changeTextView(TextView textView, String newText, boolean clickable) {
        if (newText != null)
            textView.setText(newText);
        // Focusability follows clickability, so passing false also stops an EditText from taking
        // focus and input.
        textView.setClickable(clickable);
        textView.setFocusable(clickable);
    }

    /**
     * Handles taps on the login button when server selection is on. Until the list arrives
     * (isResponseFailure true), it shows a communication error. After the list arrives, it asks
     * for a school while position 0 is selected. Only when both checks pass does it start the
     * login; with server selection off, it always logs in.
     */
    public void onLogin(View view) {
        if (BuildConfig.ENABLE_SERVER_CONFIG && !isSchoolChoosen && !isResponseFailure) {
            //user hasn't choosen a school
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.chooseSchool), Toast
                    .LENGTH_LONG).show();
        } else if (BuildConfig.ENABLE_SERVER_CONFIG && isResponseFailure) {
            //request to config data hasn't arrived -> no intention to log in
            Toast.makeText(getApplicationContext(), R.string.error_communication_failed, Toast
                    .LENGTH_LONG).show();
        } else {

            startLogin();
        }
    }

    @Override
    public void startLogin() {
        // For an automatic login, keep the credentials taken from the extras instead of the locked
        // placeholder text.
        if (!automaticLogin) {
            _username = editTextEmail.getText().toString();
            _password = editTextPassword.getText().toString();
        }

        if (_username.isEmpty() || _username.equals("")) {
            _username = editTextEmail.getText().toString();
        }


        if (_password.isEmpty() || _password.equals("")) {
            _password = editTextPassword.getText().toString();
        }

        // The login runs in the service; this method returns at once, and the result reaches the
        // app through service messages.
        Intent intent = new Intent(this, BYSynchronizerService.class);
        intent.putExtra("INTENT_CMD_KEY", BYSynchronizerService.CMD_LOGIN);
        intent.putExtra("CMD_LOGIN_USERNAME_KEY", _username);
        intent.putExtra("CMD_LOGIN_PASSWORD_KEY", _password);
        startService(intent);
    }

    @Override
    public void onBackPressed() {
        // Back is used up here, so the activity stays open.
        if (inAppPurchaseRestore) {
            Snackbar.make(rootLayout, R.string.snackbar_account_recovered, Snackbar.LENGTH_LONG).show();
        } else if (previousLoginFailed) {
            BYExitNotifier.getInstance().doExit(true);

            finish();
            // finishAffinity needs API 16. On older versions only this activity is finished before
            // System.exit(0) ends the process.
            if (Build.VERSION.SDK_INT >= 16) {
                finishAffinity();
            }

            System.exit(0);

        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Opens the home screen when a message carries MSG_LOGIN_SUCCEEDED under INTENT_MSG_KEY. A
     * message without that key reads as -1.
     */
    private final class BYLoginActivityBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive...");
            if (intent.getIntExtra("INTENT_MSG_KEY", -1) == BYSynchronizerService.MSG_LOGIN_SUCCEEDED) {
                startHomeActivity();
            }
        }
    }

    public void createSpinnerAndCallData() {

        // Position 0 always holds the hint, or the error entry after a failure, so it is disabled
        // and can't be picked as a server.
        final ArrayAdapter<ServerConfigData> adapt = new ArrayAdapter<ServerConfigData>(this, R.layout.server_config_spinner_item, serverlist) {
            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    // Disable the first item from Spinner
                    // First item will be use for hint
                    return false;
                } else {
                    return true;
                }
            }

        };

        adapt.setDropDownViewResource(R.layout.server_config_spinner_item);

        spinner.setAdapter(adapt);
        spinner.setTitle(getResources().getString(R.string.chooseSchool));

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // Position 0 is the hint, so it marks no school as chosen and writes nothing. A
                // real entry saves its name and URL under SERVER_NAME and SERVER_URL with apply,
                // which writes to disk in the background.
                if (position > 0) {
                    SharedPreferences preferences = MeltaVex2.applicationContext.getSharedPreferences(
                            MeltaVex2.packageName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = preferences.edit();

                    if (preferences.getString("SERVER_NAME", null) != null || preferences.getString(
                            "SERVER_URL", null) != null) {
                        preferences.edit().remove("SERVER_NAME");
                        preferences.edit().remove("SERVER_URL");
                    }
                    edit.putString("SERVER_NAME", serverlist.get(position).getSchoolName());
                    edit.putString("SERVER_URL", serverlist.get(position).getUrl());
                    edit.apply();
                    isSchoolChoosen = true;
                } else {
                    isSchoolChoosen = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Retrofit needs a base URL that ends in "/". The main-thread executor runs the callbacks
        // on the UI thread, where they change the adapter and show toasts.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BYRESTConnector.getInstance(this).getServerUrl() + "/").addConverterFactory
                (GsonConverterFactory.create()).callbackExecutor(ContextCompat.getMainExecutor(this)).build();

        ServerConfigData.Api serverConfigApi = retrofit.create(ServerConfigData.Api.class);

        Call<List<ServerConfigData>> call = serverConfigApi.getServerConfig();

        call.enqueue(new Callback<List<ServerConfigData>>() {
            @Override
            public void onResponse(Call<List<ServerConfigData>> call, Response<List<ServerConfigData>> response) {
                // An error status has no body: the list could not be had, as when the call fails.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // serverlist now refers to the response list. The adapter keeps its own list,
                // which addAll fills with the same entries in the same order, so spinner positions
                // match indexes in serverlist.
                data = response.body();
                serverlist = data;
                // Sorts List of Config Data in alphabetical order
                Collections.sort(serverlist, new Comparator<ServerConfigData>() {
                    @Override
                    public int compare(ServerConfigData lhs, ServerConfigData rhs) {
                        return lhs.getSchoolName().compareToIgnoreCase(rhs.getSchoolName());
                    }
                });
                // Add the "choose a school" dummy default item
                serverlist.add(0, new ServerConfigData(getResources().getString(R.string.chooseSchool), ""));
                adapt.addAll(serverlist);

                isResponseFailure = false;
            }

            @Override
            public void onFailure(Call<List<ServerConfigData>> call, Throwable throwable) {
                // isResponseFailure stays true, so onLogin keeps refusing. The error text added to
                // the empty adapter is shown at the disabled position 0.
                Toast.makeText(getApplicationContext(), R.string.error_communication_failed, Toast
                        .LENGTH_LONG).show();
                //for use of the spinner -> warns user that server not reachable
                adapt.add(new ServerConfigData(getResources().getString(R.string
                        .error_communication_failed), ""));
            }
        });

        // The spinner is shown only while server selection is on.
        spinner.setVisibility(BuildConfig.ENABLE_SERVER_CONFIG ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getLayout() {
        return R.layout.contentview_login;
    }

}
