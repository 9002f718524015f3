/*
 * A WebView subclass set up entirely in its XML constructor: overlay scrollbars, UTF-8 as the
 * default text encoding, JavaScript on, the app background color, and one shared client. After
 * each page finishes, the client appends a style block that sets the body font and background
 * colors. Every navigation the client is asked about is sent to an external ACTION_VIEW intent
 * instead of being loaded in place. loadContent hands its URL straight to loadUrl.
 */
package com.meltavex.meltavex2.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.ui.util.StyleSheetColorizer;

/**
 * Displays meltavex filecard media.
 */
public class BYWebView extends WebView {

    /**
     * Constructor called from xml
     */
    public BYWebView(final Context context, final AttributeSet attr) {
        super(context, attr);

        this.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // Specify default textEncoding
        this.getSettings().setDefaultTextEncodingName("utf-8");

        /* enable java-script */
        this.getSettings().setJavaScriptEnabled(true);

        /* set background-color */
        this.setBackgroundColor(ContextCompat.getColor(context, R.color.body_background_color));

        // webClient is a field initializer, so it has already run once super() returned and is
        // non-null here.
        this.setWebViewClient(webClient);
    }

    public void loadContent(final String pUrl) {
        this.loadUrl(pUrl);
    }

    private WebViewClient webClient = new WebViewClient() {

        // This uses a javascript: URL, so it only takes effect because JavaScript is enabled in
        // the constructor; the hex colors come from the same resources as the native background.
        @Override
        public void onPageFinished(WebView view, String url) {
            // add style class handling
            view.loadUrl("javascript:document.body.innerHTML+='<style>"
                    + "html{"
                    + "color: " + StyleSheetColorizer.toHexColor(R.color.body_font_color) + ";"
                    + "background-color: " + StyleSheetColorizer.toHexColor(R.color.body_background_color) + ";"
                    + "font-family: \"Helvetica\";"
                    + "}"
                    + "</style>';");
        }

        // Returning true keeps this WebView from loading the URL itself, so every link, whatever
        // its target, opens in whichever app handles ACTION_VIEW.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // open all links externally in a WebBrowser
            Context context = view.getContext();
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(i);
            /* return true to indicate that we have handled the request */
            return true;
        }
    };
}
