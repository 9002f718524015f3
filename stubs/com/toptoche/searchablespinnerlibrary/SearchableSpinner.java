/*
 * Stand-in for SearchableSpinner of the searchablespinnerlibrary (com.toptoche, not on Maven
 * Central): a spinner whose list opens as a dialog under a title.
 */
package com.toptoche.searchablespinnerlibrary;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class SearchableSpinner extends AppCompatSpinner {

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs, androidx.appcompat.R.attr.spinnerStyle, android.widget.Spinner.MODE_DIALOG);
    }

    /**
     * The title of the dialog that lists the items.
     */
    public void setTitle(String title) {
        setPrompt(title);
    }
}
