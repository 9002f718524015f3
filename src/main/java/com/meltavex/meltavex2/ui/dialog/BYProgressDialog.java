/*
 * Wraps ProgressDialog with custom layouts: a tinted spinner, or a horizontal bar with a steps
 * line. The layout is set in show, after super.show, so the bar, steps text and title view exist
 * only from then on. The title is therefore stored and written into the layout's title view at the
 * end of show. setMax and setProgress work on progressBar1 of the custom layout. The four-argument
 * constructor keeps the context as an Activity so that onStart and onStop can lock and unlock its
 * orientation.
 */
package com.meltavex.meltavex2.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.ui.util.BYViewUtil;

public class BYProgressDialog extends ProgressDialog {
    private static final String TAG = BYProgressDialog.class.getSimpleName();

    private int progressStyle;
    private String title;
    private ProgressBar progressBar1;
    private ProgressBar progressBar2;
    private Activity activity;

    // Advanced dialog (horizontal progress style) elements
    private TextView stepsTextView;

    public BYProgressDialog(Context context) {
        super(context);
    }

    public BYProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The context is cast to Activity, so this constructor needs an activity context.
     */
    public BYProgressDialog(Context context, String title, boolean cancelable, int progressStyle) {
        super(context);
        this.activity = (Activity) context;
        setCancelable(cancelable);
        this.title = title;
        this.progressStyle = progressStyle;
    }

    /**
     * super.show runs before setContentView, so the stored title is applied only after the custom
     * layout replaces the default content.
     */
    public void show() {
        super.show();

        if (progressStyle == ProgressDialog.STYLE_SPINNER) {
            setContentView(R.layout.custom_progress_dialog_spinner);
            progressBar1 = getWindow().findViewById(R.id.pb_spinner_dialog);

            progressBar1.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(
                            MeltaVex2.applicationContext, R.color.progress_dialog_spinner_color
                    ), PorterDuff.Mode.SRC_IN
            );
        } else if (progressStyle == ProgressDialog.STYLE_HORIZONTAL) {
            // Calls the superclass directly because progressStyle already holds the horizontal
            // style.
            super.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            setContentView(R.layout.custom_progress_dialog_horizontal);
            progressBar1 = getWindow().findViewById(R.id.syncProgress1);
            stepsTextView = getWindow().findViewById(R.id.tv_steps);
        }

        setTitleText(this.title);
    }

    /**
     * Only stores the title; it appears in the layout on the next show.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title.toString();
    }

    @Override
    public void setProgressStyle(int progressStyle) {
        this.progressStyle = progressStyle;
        super.setProgressStyle(progressStyle);
    }

    /**
     * Looks the title view up in the window, so it works only after show has set a layout.
     */
    private void setTitleText(String text) {
        TextView titleTextView = getWindow().findViewById(R.id.tv_title);
        titleTextView.setText(text);
    }

    public void setMax(int maximum) {
        if (progressBar1 == null && progressBar2 == null) {
            Log.e(TAG, "ProgressBar1 | ProgressBar2 is null");
        } else {
            progressBar1.setMax(maximum);
        }
    }

    /**
     * The steps line formats R.string.sync_step with the value and the bar's maximum, e.g. 3 and
     * 10.
     */
    @SuppressLint("StringFormatInvalid")
    public void setProgress(int value) {
        if (progressBar1 == null || stepsTextView == null) {
            Log.e(TAG, "ProgressBar1 | StepsTextView is null");
        } else {
            progressBar1.setProgress(value);

            stepsTextView.setText(
                    getContext().getString(R.string.sync_step, value, progressBar1.getMax())
            );

        }
    }

    /**
     * Passes straight to ProgressDialog; the custom layout has no secondary bar.
     */
    public void setSecondaryProgress(int value) {
        super.setSecondaryProgress(value);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Lock orientation while the dialog is shown
        BYViewUtil.lockOrientation(this.activity);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unlock orientation when shutting down the dialog
        BYViewUtil.unlockOrientation(this.activity);
    }
}
