/*
 * A modal dialog that needs both the terms checkbox and the data-security checkbox ticked before
 * it confirms. The constructor locks orientation and builds a positive callback: it loads the
 * user, sends a PUT LegalConfirmation request, stores the returned current_legal_version on the
 * user and starts the supplied completion callable. onCreateView inflates the legal layout, binds
 * the checkboxes and wires three buttons that open the legal texts. performPositiveOnClick lets
 * the positive action through only when both boxes are ticked and otherwise shows an alert;
 * onDismiss unlocks orientation.
 */
package com.meltavex.meltavex2.ui.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.model.BYUser;
import com.meltavex.meltavex2.ui.BYBusinessTermsActivity;
import com.meltavex.meltavex2.ui.BYDataSecurityActivity;
import com.meltavex.meltavex2.ui.BYWithDrawalActivity;
import com.meltavex.meltavex2.ui.util.BYViewUtil;
import com.concurrent.async.tasks.TaskFactory;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.concurrent.Callable;

@SuppressLint("ValidFragment")
public class BYAcceptLegalsDialog extends BYListenerAlertDialog {

    /**
     * Only the two-argument constructor sets this; after the no-argument constructor it stays
     * null, yet onDismiss and the reading buttons use it.
     */
    private AppCompatActivity activity;

    /**
     * Bound in onPostInflation, so the positive callback and performPositiveOnClick need the
     * custom view to be inflated first.
     */
    private CheckBox acceptAGB, acceptDataSecurity;

    public BYAcceptLegalsDialog(final AppCompatActivity pActivity, final Callable<?> pOnFinished) {
        super();
        this.activity = pActivity;
        // Stays locked until onDismiss releases it.
        BYViewUtil.lockOrientation(activity);

        callablePositive = new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                boolean isAGBChecked = acceptAGB.isChecked();
                // Checks both boxes again, so if either is unticked the callable returns null with
                // no request and no user update.
                if (acceptDataSecurity.isChecked() && isAGBChecked) {
                    final BYUser user = MeltaVex2.dataManager().getUserDAO().loadUser();
                    /* accept legal version at cloudstorage-service */
                    final BYRESTConnector restConnector = BYRESTConnector.getInstance(pActivity);

                    restConnector.setDefaultUser(user);
                    final Type type = new TypeToken<JsonObject>() {
                    }.getType();
                    final JsonObject response = (JsonObject) restConnector.requestResourceFromUserService(type, "LegalConfirmation", "", false, "PUT", true);
                    // The version stored is the one the server reports, not one known locally.
                    final int legalVersion = response.get("current_legal_version").getAsInt();

                    user.setAcceptedLegalVersion(legalVersion);
                    // The accepted version is saved locally only after the server request has
                    // returned.
                    MeltaVex2.dataManager().getUserDAO().updateUser(user);
                    // close modal or leave
                    TaskFactory.startNew(pOnFinished);
                }
                return null;
            }
        };


        // Only the button label is set here; the action is the callablePositive assigned above.
        this.setPositiveButton(
                pActivity.getResources().getString(
                        android.R.string.ok
                )
        );

        this.cancelable = false;

        this.dismiss = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        /* do not cancel alert-dialog on outside click */
        this.cancelable = false;

        // cancelable is set before super.onCreate so the value is already in place while the
        // parent is created.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Releases the lock taken in the constructor.
        BYViewUtil.unlockOrientation(activity);
        super.onDismiss(dialog);
    }

    /**
     * The terms box is checked first: if both boxes are unticked, only the terms alert appears,
     * and the data-security alert shows only once the terms box is ticked.
     */
    @Override
    protected void performPositiveOnClick(String buttonId) {
        /* disable ok-dialog if not confirmed agb */
        if (acceptAGB.isChecked() && acceptDataSecurity.isChecked()) {
            super.performPositiveOnClick(buttonId);
        }
            /* show not confirmed agb-alert */
        else if (!acceptAGB.isChecked()) {
            BYDialogCreator.getInstance(activity).createAGBNotAccepted();
        }
            /* show not confirmed data-alert */
        else if (!acceptDataSecurity.isChecked()) {
            BYDialogCreator.getInstance(activity).createDataSecurityNotAccepted();
        }

    }


    /**
     * Leaves activity and callablePositive unset, so a dialog built this way has no completion
     * action.
     */
    public BYAcceptLegalsDialog() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.setTitle(getString(R.string.legals));
        // onPostInflation runs once the legal layout is inflated, and that is when the checkbox
        // fields get their values.
        super.setCustomView(R.layout.contentview_legal, new BYAlertDialog.BYViewStubHandler() {
            @Override
            public void onPostInflation(View inflated) {
                /* accept buttons */
                acceptAGB = inflated.findViewById(R.id.acceptAGBCheckBox);
                acceptDataSecurity = inflated.findViewById(R.id.acceptDataSecurityCheckBox);
                /*  reading buttons */
                ((Button) inflated.findViewById(R.id.acceptAGB)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each reading button opens its legal text as its own activity, started
                        // from this fragment.
                        Intent intent = new Intent(activity, BYBusinessTermsActivity.class);
                        startActivity(intent);
                    }
                });

                ((Button) inflated.findViewById(R.id.acceptDataSecurity)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, BYDataSecurityActivity.class);
                        startActivity(intent);
                    }
                });

                ((Button) inflated.findViewById(R.id.acceptWithDrawal)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, BYWithDrawalActivity.class);
                        startActivity(intent);
                    }
                });
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


}
