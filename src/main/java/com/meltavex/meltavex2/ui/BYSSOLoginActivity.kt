/*
 * Runs single sign-on login in an embedded WebView. It clears cookies, loads the login
 * address and checks each page start for a cookie string containing "BYSSO=". When that cookie
 * appears, the view is hidden, the whole cookie string is stored through BYSharedPreferences, and
 * startLogin starts BYSynchronizerService, whose later broadcast the parent class handles. Links
 * the user touches are recorded in blackList, so the next navigation to that exact URL opens in
 * the external browser. Load errors show a dialog that either reloads the login page from a blank
 * session or exits the whole task.
 */
package com.meltavex.meltavex2.ui

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.core.app.ActivityCompat

import com.meltavex.meltavex2.BuildConfig
import com.meltavex.meltavex2.MeltaVex2
import com.meltavex.meltavex2.R
import com.meltavex.meltavex2.cloud.BYRESTConnector
import com.meltavex.meltavex2.cloud.BYSynchronizerService
import com.meltavex.meltavex2.ui.preferences.BYSharedPreferences

class BYSSOLoginActivity : BYAbstractLoginActivity() {
    private lateinit var context: Context

    /**
     * Exact URLs of anchors the user touched. Entries are only ever added, so a URL once touched
     * opens externally for the rest of this activity's life.
     */
    private var blackList: HashSet<String> = HashSet()

    companion object {
        val TAG: String = "BYSSOLoginActivity"

        // The sign-on page under the server_url setting
        val SSO_LOGIN_DOMAIN: String
            get() = BYRESTConnector.getInstance(MeltaVex2.applicationContext).serverUrl + "/SSO/login"
    }

    @SuppressLint( "SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        if (BuildConfig.EMPTY_CHOOSELOGIN_ACTIONBAR) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
            this.title = "";
        } else {
            setTitle(R.string.app_name)
        }


        //TODO investigate persisted cookies
        CookieManager.getInstance().removeAllCookie()

        findViewById<WebView>(R.id.ssoWebView).webViewClient = object : WebViewClient() {
            // Both overloads apply the same rule, so behaviour does not depend on which one the
            // platform calls. Returning false lets the WebView load the URL itself.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                Log.d(TAG, "called url: $url")
                if (shouldOpenInBrowser(url)) {
                    view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    return true
                }
                return false
            }

            @TargetApi(21)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString();
                Log.d(TAG, "called url: $url")
                if (shouldOpenInBrowser(url)) {
                    view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    return true
                }
                return false;
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Log.d(TAG, "trying to load url $url")
                // getCookie returns every cookie for the URL as one string, or null when there are
                // none. The whole string, not just the BYSSO part, is what gets stored.
                val cookies : String? =  CookieManager.getInstance().getCookie(url)
                if (cookies != null) {
                    if(cookies.contains("BYSSO=") && view.visibility == View.VISIBLE) {
                        Log.d(TAG, "SSO cookie received \nURL: $url")
                        // This check runs on every page start; the view hidden below marks the
                        // login as started, so later pages that still carry the cookie start none.
                        view.visibility = View.INVISIBLE
                        setCookies(cookies)
                        startLogin()
                    }
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                val progressBar: ProgressBar = findViewById<ProgressBar>(R.id.progressBar)
                progressBar.visibility = View.GONE
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                handleError(errorCode, description)
            }

            // Super would hand a main-frame error on to the overload above as well. A failing
            // subresource (an image, a script) leaves the page as it is.
            @TargetApi(23)
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (request.isForMainFrame) {
                    handleError(error.errorCode, error.description.toString())
                }
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                Log.d(TAG, "onReceivedHttpError: received errorResponse $errorResponse" )
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                super.onReceivedSslError(view, handler, error)
                Log.d(TAG, "onReceivedSslError: received error $error")
            }
        }


        findViewById<WebView>(R.id.ssoWebView).settings.userAgentString = "no_external_links"
        findViewById<WebView>(R.id.ssoWebView).settings.apply {
            javaScriptEnabled = true
            // LOAD_NO_CACHE sends every load to the network, so the login page is never taken from
            // an earlier cached copy.
            cacheMode = WebSettings.LOAD_NO_CACHE
        }

        // links the user touches directly are opened in the external browser
        findViewById<WebView>(R.id.ssoWebView).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                // The hit test reports the element last touched. Returning false leaves the event
                // to the WebView, so the tap still navigates, and that navigation then reaches
                // shouldOverrideUrlLoading with the recorded URL.
                val hr: WebView.HitTestResult = (view as WebView).hitTestResult
                if (hr.type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                    blackList.add(hr.extra)
                }
                return false
            }

        })

        findViewById<WebView>(R.id.ssoWebView).loadUrl(SSO_LOGIN_DOMAIN)

    }

    private fun setCookies(cookies: String) {
        val sharedPreferences = BYSharedPreferences(this)
        sharedPreferences.setCookie(cookies)
    }

    override fun startLogin() {
        val syncIntent: Intent = Intent(this, BYSynchronizerService::class.java)
        // The service is started without waiting. The parent class's receiver opens the home
        // screen when a broadcast with key 512 arrives.
        syncIntent.putExtra("INTENT_CMD_KEY", BYSynchronizerService.CMD_SSO_LOGIN)
        startService(syncIntent)
    }

    fun shouldOpenInBrowser(url: String) : Boolean {
        // Matching is exact string equality, so a URL that differs only by a fragment or a
        // trailing slash still loads inside the WebView.
        return blackList.contains(url);
    }

    fun handleError(errorCode: Int, description: String) {
        // Too-many-requests and unknown errors are only logged, while host lookup failures and
        // every other code show the retry/exit dialog. For example, ERROR_TIMEOUT falls to else
        // and shows the dialog.
        when (errorCode) {
            WebViewClient.ERROR_TOO_MANY_REQUESTS -> {
                Log.d(TAG, "received error with code $errorCode and message $description")
            }
            WebViewClient.ERROR_HOST_LOOKUP -> {
                showErrorDialogue()
                Log.d(TAG, "received error with code $errorCode and message $description")
            }
            WebViewClient.ERROR_UNKNOWN -> {
                Log.d(TAG, "received error with code $errorCode and message $description")
                Log.d(TAG, "do nothing")
            }
            else -> {
                showErrorDialogue()
                Log.d(TAG, "received error with code $errorCode and message $description")
            }
        }
    }

    private fun showErrorDialogue() {
        // The dialog uses the activity context saved in onCreate. Every error that reaches here
        // builds a new dialog, so several errors during one load stack several dialogs.
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.sso_login_error_dialogue_title)
        builder.setMessage(R.string.sso_login_error_dialogue_message)
        builder.setPositiveButton(R.string.sso_login_error_dialogue_positive_button,
            object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    reloadLoginMask()
                }

            });
        builder.setNegativeButton(R.string.sso_login_error_dialogue_negative_button,
            object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    exit()
                }
            });
        builder.create().show()
    }

    private fun reloadLoginMask() {
        val progressBar: ProgressBar = findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.VISIBLE
        // Clearing cookies again before reloading restarts a half-finished sign-in from a blank
        // session.
        CookieManager.getInstance().removeAllCookie()
        findViewById<WebView>(R.id.ssoWebView).loadUrl(SSO_LOGIN_DOMAIN)
    }

    override fun onBackPressed() {
        // Back never leaves this screen; it restarts the login page instead.
        reloadLoginMask()
    }

    fun exit() {
        val exitNotifier: BYExitNotifier = BYExitNotifier.getInstance()
        // The exit flag is set before finishing, so screens that check BYExitNotifier, such as the
        // parent's onActivityResult, close as well.
        exitNotifier.doExit(true)

        finish()

        // finishAffinity exists on the activity from API 16; below that, the compat helper is
        // used.
        if (Build.VERSION.SDK_INT >= 16) {
            finishAffinity()
        } else {
            ActivityCompat.finishAffinity(this)
        }
    }

    override fun getLayout(): Int {
        return R.layout.contentview_exclusive_sso_login
    }
}
