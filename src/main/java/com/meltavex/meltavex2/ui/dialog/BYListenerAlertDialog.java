/*
 * Dialog whose positive and negative buttons each start a stored Callable through TaskFactory,
 * when one is set, and then dismiss the dialog. Callables go in through the constructors and live
 * only in fields, while the static newInstance factories put the cancelable flag into the fragment
 * arguments under KEY_CANCELABLE. Subclasses can assign callablePositive themselves and override
 * the click hooks, calling back into these for the start-and-dismiss step.
 */
package com.meltavex.meltavex2.ui.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.concurrent.async.tasks.TaskFactory;

import java.util.concurrent.Callable;

/**
 * A dialog which takes a {@link java.util.concurrent.Callable} for each button and starts it
 * via {@link com.concurrent.async.tasks.TaskFactory} when the button is pressed.
 */
@SuppressLint("ValidFragment")
public class BYListenerAlertDialog extends BYAlertDialog {

    /** callable for handling the push of the positive button */
    protected Callable<?> callablePositive;

    /** callable for handling the push of the negative button */
    protected Callable<?> callableNegative;

    protected boolean dismiss;

    /**
     * Both callables stay null here, so either button only dismisses; fragments recreated by the
     * framework use this constructor, which restores arguments but not these fields.
     */
    public BYListenerAlertDialog() {
    }

    public BYListenerAlertDialog(Callable<?> callablePositive, boolean dismiss) {
        this.callablePositive = callablePositive;
        this.dismiss = dismiss;
    }

    public BYListenerAlertDialog(Callable<?> callablePositive, Callable<?> callableNegative) {
        this.callablePositive = callablePositive;
        this.callableNegative = callableNegative;
    }

    public BYListenerAlertDialog(Callable<?> callablePositive, Callable<?> callableNegative, boolean dismiss) {
        this.callablePositive = callablePositive;
        this.callableNegative = callableNegative;
        this.dismiss = dismiss;
    }

    /**
     * Writes cancelable straight into the inherited field instead of through the arguments bundle.
     */
    public BYListenerAlertDialog(Callable<?> callablePositive, boolean dismiss, boolean cancelable) {
        this.callablePositive = callablePositive;
        this.dismiss = dismiss;
        this.cancelable = cancelable;
    }

    /**
     * Leaves callableNegative null, so the negative button only dismisses.
     */
    public static BYListenerAlertDialog newInstance(Callable<?> callable, boolean dismiss, boolean cancelable) {
        BYListenerAlertDialog byListenerAlertDialog = new BYListenerAlertDialog(callable, dismiss);

        Bundle args = new Bundle();
        args.putBoolean(KEY_CANCELABLE, cancelable);

        byListenerAlertDialog.setArguments(args);

        return byListenerAlertDialog;
    }

    public static BYListenerAlertDialog newInstance(Callable<?> callablePositive, Callable<?> callableNegative, boolean cancelable) {
        BYListenerAlertDialog byListenerAlertDialog = new BYListenerAlertDialog(callablePositive, callableNegative);

        Bundle args = new Bundle();
        args.putBoolean(KEY_CANCELABLE, cancelable);

        byListenerAlertDialog.setArguments(args);

        return byListenerAlertDialog;
    }

    /**
     * Here cancelable comes before dismiss, the reverse of the constructor it calls.
     */
    public static BYListenerAlertDialog newInstance(Callable<?> callablePositive, Callable<?> callableNegative, boolean cancelable, boolean dismiss) {
        BYListenerAlertDialog byListenerAlertDialog = new BYListenerAlertDialog(callablePositive, callableNegative, dismiss);

        Bundle args = new Bundle();
        args.putBoolean(KEY_CANCELABLE, cancelable);

        byListenerAlertDialog.setArguments(args);

        return byListenerAlertDialog;
    }

    @Override
    protected void performPositiveOnClick(String buttonId) {
        // dismiss() runs whether or not a callable was set, right after startNew returns.
        if(this.callablePositive != null) {
            TaskFactory.startNew(this.callablePositive);
        }

        this.dismiss();
    }

    @Override
    protected void performNegativeOnClick(String buttonId) {
        if(this.callableNegative != null) {
            TaskFactory.startNew(this.callableNegative);
        }

        this.dismiss();
    }
}
