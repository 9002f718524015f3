/*
 * Same flow as the category dialog but for lessons: the positive Callable hands the entered name
 * to the host BYListActivity's addLesson. A trimmed non-empty check guards it, and orientation
 * stays locked while the dialog is resumed.
 */
package com.meltavex.meltavex2.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.ui.BYListActivity;
import com.meltavex.meltavex2.ui.util.BYViewUtil;

import java.util.concurrent.Callable;

@SuppressLint("ValidFragment")
public class BYNewLessonDialog extends BYListenerAlertDialog {

    private BYListActivity lessonActivity;

    private EditText lessonNameTextField;

    public BYNewLessonDialog() {
    }

    public BYNewLessonDialog(Activity activity) {
        // Throws ClassCastException unless the host is a BYListActivity.
        this.lessonActivity = (BYListActivity) activity;
        // Reads the text field when called and passes the untrimmed text, through the captured
        // activity parameter rather than the lessonActivity field.
        this.callablePositive = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ((BYListActivity) activity).addLesson(BYNewLessonDialog.this.lessonNameTextField.getText().toString());
                return null;
            }
        };
        this.dismiss = true;
        this.cancelable = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Overrides the cancelable = true from the constructor before super.onCreate runs.
        this.cancelable = false;

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setTitle(getString(R.string.catalog_new_lesson));

        super.setCustomView(R.layout.dialog_new_lesson_or_category, new BYViewStubHandler() {
            @Override
            public void onPostInflation(View inflatedView) {
                // Bound only after inflation inside super.onCreateView; performPositiveOnClick
                // reads it.
                BYNewLessonDialog.this.lessonNameTextField = inflatedView.findViewById(R.id.new_lesson_or_category_edit_text);
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle instanceState) {
        super.onSaveInstanceState(instanceState);
    }

    @Override
    protected void performPositiveOnClick(String buttonId) {
        // Blank or whitespace-only names show the error on the field and keep the dialog open.
        if (!this.lessonNameTextField.getText().toString().trim().equals(""))
            super.performPositiveOnClick(buttonId);
        else
            this.lessonNameTextField.setError(this.getResources().getString(R.string.error_while_naming));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Null when built with the no-arg constructor; orientation is then neither locked nor
        // unlocked.
        if(lessonActivity != null)
            //noinspection ResourceType
            BYViewUtil.lockOrientation(lessonActivity);
    }

    @Override
    public void onPause() {
        super.onPause();

        if(lessonActivity != null)
            BYViewUtil.unlockOrientation(lessonActivity);
    }
}
