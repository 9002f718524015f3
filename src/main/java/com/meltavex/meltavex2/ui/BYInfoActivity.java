/*
 * Info screen that loads the legal notice URL into a web view and, when bug reports are enabled
 * for the build, offers a support button. The button composes a mailto message whose body is the
 * stored user name followed by the app log and opens a chooser for an email app. getUsername
 * supplies the first body line and falls back to a placeholder when no user is stored.
 */
package com.meltavex.meltavex2.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYUser;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class BYInfoActivity extends BYAbstractActivity implements View.OnClickListener  {

    private BYWebView webView;

    @Override
    protected int getLayout()   {
        return R.layout.contentview_infoview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);

        init();

        // With bug reports disabled the button is hidden, and init also skips wiring its listener.
        if(!BuildConfig.SHOW_SEND_BUGREPORT)    {
            findViewById(R.id.bugreport_button).setVisibility(View.GONE);
        }

        webView.loadContent(getString(R.string.legalNoticeUrl));
    }

    private void init() {
        webView = findViewById(R.id.info_webview);

        if(BuildConfig.SHOW_SEND_BUGREPORT) {
            Button supportButton = findViewById(R.id.infoSupportButton);
            // Not focusable in touch mode, so a single tap fires the click instead of first taking
            // focus.
            supportButton.setFocusableInTouchMode(false);
            supportButton.setFocusable(false);
            supportButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        Intent send;
        String emailAddress = getString(R.string.rating_feedback_support_email);
        String subject = "Bug - Report";
        // The body starts with the user name and the platform line separator, followed by the full
        // log text.
        String email = getUsername() + System.getProperty("line.separator");
        email += BYLogger.getLog();

        send = new Intent(Intent.ACTION_SENDTO);
        // Subject and body are URL-encoded into the mailto URI so spaces and line breaks survive,
        // and are also passed as the standard subject and text extras.
        Uri uri = Uri.parse("mailto:"+emailAddress+"?subject="+Uri.encode(subject)+"&body="+Uri.encode(email));
        send.setData(uri);

        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, email);
        try {
            startActivity(Intent.createChooser(send, getResources().getString(R.string.sendEmail)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    private String getUsername()   {
        // Stays empty if loading the user throws; the exception is logged and the empty name is
        // returned.
        String userMail = "";

        try {
            BYUser user = MeltaVex2.dataManager().getUserDAO().loadUser();
            if (user == null)   {
                userMail = "No Username detected";
            } else  {
                userMail = user.getUsername();
            }
        } catch (Exception e)  {
            BYLogger.log(this.getClass().getName(), BYLogSettings.Module.UI, BYLogSettings.Level.e,
                    "Exception while loading User from DB: " + ExceptionUtils.getStackTrace(e));
        }

        return userMail;
    }
}
