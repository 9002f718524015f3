/*
 * Shows synchronization progress in a dialog that the user cannot cancel. It uses the horizontal
 * progress layout under a "synchronize" title. Views are looked up after the base class has built
 * the view, so the step setters work only after onCreateView. An optional callable is kept as the
 * negative action for the base listener dialog.
 */
package com.meltavex.meltavex2.ui.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltavex.meltavex2.R;

import java.util.concurrent.Callable;

/**
 * The lint warning is suppressed for the callable constructor; a recreated fragment uses the empty
 * constructor and so has no callable.
 */
@SuppressLint("ValidFragment")
public class BYSyncDialog extends BYListenerAlertDialog {

    private ProgressBar progressBar1;
    private ProgressBar progressBar2;
    private TextView stepsTextView;

    public BYSyncDialog() {}

    public BYSyncDialog(Callable<?> callableNegative) {
        this.callableNegative = callableNegative;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // the sync dialog can't be cancelled by the user
        this.cancelable = false;
        // Cancelable is set before the base onCreate runs, so it is already in place there.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        super.setTitle(getString(R.string.synchronize));

        super.setCustomView(R.layout.custom_progress_dialog_horizontal);

        // The bars and steps text are looked up in the view returned by the base class.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        progressBar1 = view.findViewById(R.id.syncProgress1);
        progressBar2 = view.findViewById(R.id.syncProgress2);
        progressBar2.setVisibility(View.VISIBLE);
        // The step text is written into the view with id tv_title.
        stepsTextView = view.findViewById(R.id.tv_title);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void setNumberOfSteps(int max){
        progressBar1.setMax(max);
    }

    /**
     * Example: progress 3 with a maximum of 10 shows the sync_step text followed by " 3 / 10".
     */
    public void setOverallProgress(int progress) {
        progressBar1.setProgress(progress);
        stepsTextView.setText(
                getString(R.string.sync_step) + " " + progress + " / " + progressBar1.getMax()
        );
    }

    public void setNumberOfDetailSteps(int max) {
        progressBar2.setMax(max);
    }

    public void setDetailProgress(int progress) {
        progressBar2.setProgress(progress);
    }
}
