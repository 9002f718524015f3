package com.meltavex.meltavex2.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.ui.html.BYHTMLBuilderFilecard;

/**
 * Abstracted WebView-Activity to display filecard-data
 */
public class BYWebViewActivity extends BYAbstractActivity {

    public static final String BODY_STYLE_CLASS_PREVIEW = "preview";
    public static final String BODY_STYLE_CLASS_LEARN = "learn";

    protected BYWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = findViewById(R.id.info_webview);

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Specify default textEncoding
        webView.getSettings().setDefaultTextEncodingName("utf-8");
    }

    public void loadContent(final String pUrl) {
        webView.loadContent(pUrl);
    }

    /**
     * Builds the card HTML and loads it with the media directory as base URL, so relative image
     * paths resolve against the decrypted files there.
     */
    public static void loadContentToWebview(final WebView pWebView, final BYFilecard pFilecard, final BYHTMLBuilderFilecard pHTMLBuilder, final String pBodyStyleClass) {
        final String htmlData = pHTMLBuilder.buildHTML(pFilecard, pBodyStyleClass);
        /* refresh images if already viewed filecard */
        MeltaVex2.dataManager().getMediaDAO().loadDecryptedImagesForFilecard(pFilecard);

        pWebView.loadDataWithBaseURL("file://" + MeltaVex2.mediaDirectory + "/", htmlData, "text/html", "UTF-8", null);
    }

    @Override
    protected int getLayout() {
        return R.layout.contentview_webview;
    }
}
