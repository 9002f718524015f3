/*
 * Dialog that asks for a category name and, on confirm, saves a new category and refreshes the
 * host list activity. The constructor supplies the positive Callable, which reads the text field
 * bound during onCreateView. performPositiveOnClick passes to the inherited start-and-dismiss step
 * only when the trimmed name is not empty. While the dialog is resumed the host activity's
 * orientation is locked, and it is released on pause.
 */
package com.meltavex.meltavex2.ui.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.ui.BYListActivity;
import com.meltavex.meltavex2.ui.util.BYViewUtil;

import java.util.concurrent.Callable;

@SuppressLint("ValidFragment")
public class BYNewCategoryDialog extends BYListenerAlertDialog {

    private BYListActivity categoryActivity;

    private EditText categoryNameTextField;

    public BYNewCategoryDialog() {
    }

    public BYNewCategoryDialog(FragmentActivity activity) {
        // The host must be a BYListActivity; any other FragmentActivity throws ClassCastException
        // here.
        this.categoryActivity = (BYListActivity) activity;
        this.callablePositive = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                BYCategory category = new BYCategory();
                // The raw text is stored, so "  Art " is saved with its spaces even though
                // validation trims.
                category.setName(BYNewCategoryDialog.this.categoryNameTextField.getText().toString());
                category.setChanged(true);
                category.setDeleted(false);
                category.setLastModified(System.currentTimeMillis());

                // A failed save only brings up the error dialog; the exception is not rethrown.
                try {
                    MeltaVex2.dataManager().getCategoryDAO().saveCategory(category);
                } catch (Exception e) {
                    BYDialogCreator.getInstance(BYNewCategoryDialog.this.categoryActivity).createErrorWhileSaving();
                }

                // Posted to the UI thread and run even after a failed save, so the list reloads in
                // both cases.
                BYNewCategoryDialog.this.categoryActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
						BYNewCategoryDialog.this.categoryActivity.addListViewItems();
                    }
                });

                return null;
            }
        };
        this.dismiss = true;
        this.cancelable = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Forces cancelable to false before super.onCreate runs, overriding the true set in the
        // constructor.
        this.cancelable = false;

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setTitle(getString(R.string.catalog_new_category));

        super.setCustomView(R.layout.dialog_new_lesson_or_category, new BYViewStubHandler() {
            @Override
            public void onPostInflation(View inflatedView) {
                // Assigned only once the stub inflates inside super.onCreateView;
                // performPositiveOnClick relies on it being set.
                BYNewCategoryDialog.this.categoryNameTextField = inflatedView.findViewById(R.id.new_lesson_or_category_edit_text);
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
        // Blank or whitespace-only input leaves the dialog open and shows the error on the field,
        // so nothing is saved and nothing is dismissed.
        if (!this.categoryNameTextField.getText().toString().trim().equals(""))
            super.performPositiveOnClick(buttonId);
        else
            this.categoryNameTextField.setError(this.getResources().getString(R.string.error_while_naming));
    }

    @Override
    public void onResume() {
        super.onResume();

        // categoryActivity is null when the no-arg constructor was used, and orientation is then
        // left alone.
        if(categoryActivity != null)
            //noinspection ResourceType
            BYViewUtil.lockOrientation(categoryActivity);
    }

    @Override
    public void onPause() {
        super.onPause();

        if(categoryActivity != null)
            BYViewUtil.unlockOrientation(categoryActivity);
    }
}
