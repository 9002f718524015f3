package com.meltavex.meltavex2.ui.filecards;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The full-screen web view of the card editor, which holds the editor page
 * (assets/filecardEditor/filecard.html).
 */
public class BYFilecardWebview extends WebView {

    public BYFilecardWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
