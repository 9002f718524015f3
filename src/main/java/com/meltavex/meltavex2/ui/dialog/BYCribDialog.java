package com.meltavex.meltavex2.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.ui.BYLearningActivity;
import com.meltavex.meltavex2.ui.BYWebViewActivity;
import com.meltavex.meltavex2.ui.html.BYHTMLBuilderFilecardCrib;

/**
 * Shows the crib (hint) of the card being learned: a titled dialog whose body is a web view with
 * the crib page, closed with OK.
 */
public class BYCribDialog extends BYAlertDialog {

    private BYLearningActivity activity;
    private BYFilecard filecard;

    public void setActivity(BYLearningActivity activity) {
        this.activity = activity;
    }

    public void setFilecard(BYFilecard filecard) {
        this.filecard = filecard;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.filecard_headline_crib));
        setPositiveButton(getString(android.R.string.ok));
        setCustomView(R.layout.dialog_crib, new BYViewStubHandler() {
            @Override
            public void onPostInflation(View view) {
                WebView webView = view.findViewById(R.id.crib_webview);
                BYWebViewActivity.loadContentToWebview(webView, filecard,
                        new BYHTMLBuilderFilecardCrib(activity), BYWebViewActivity.BODY_STYLE_CLASS_LEARN);
            }
        });
    }
}
