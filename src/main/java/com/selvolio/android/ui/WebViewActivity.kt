/*
 * Shows one URL, passed in the launch intent, in a WebView with JavaScript on and a custom user
 * agent, behind a spinner the user can cancel to leave. A WebViewClient tracks whether a page is
 * still loading. Each page start posts a timeout check on a main-looper handler, and either that
 * check or a reported error dismisses the spinner, shows a network-error toast and closes the
 * screen. Links the page follows are handed to other apps instead of loading in place. Callers
 * build the intent with createIntent, and onDestroy destroys the WebView and drops pending checks.
 */
package com.selvolio.android.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.selvolio.android.R
import com.selvolio.android.util.getResourceProvider
import com.selvolio.android.util.logging.AnalyticsHelper
import java.util.concurrent.TimeUnit

class WebViewActivity : Activity() {
    private var mProgressDialog: ProgressDialog? = null
    private var mWebView: WebView? = null
    private var mHandler: Handler? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActionBarHider.apply(this)

        setContentView(R.layout.core_activity_webview)

        // Launching without extras or without URL_EXTRA throws, so the activity must be started
        // with an intent that carries the url, such as one from createIntent.
        val extras = intent.extras ?: throw AssertionError("Missing extras")
        val url = extras.getString(URL_EXTRA) ?: throw AssertionError("Missing url")

        // The spinner is indeterminate and cancelable, and cancelling it finishes the activity, so
        // the user can back out before the page loads.
        mProgressDialog =
            ProgressDialog.show(this, null, null, true, true, DialogInterface.OnCancelListener {
                finish()
            })

        mHandler = Handler(Looper.getMainLooper())
        mWebView = findViewById(R.id.webview)
        // A transparent background lets the layout show through until the page draws.
        mWebView!!.setBackgroundColor(0)
        val settings = mWebView!!.settings
        settings.javaScriptEnabled = true
        settings.userAgentString = getResourceProvider(this).vpnInformation.userAgent
        mWebView!!.webViewClient = object : WebViewClient() {
            // The page callbacks and the delayed timeout check share this flag, and all of them
            // run on the main thread.
            private var loading = true

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                loading = true

                // Treat a page that is still loading after the timeout as a network error
                mHandler!!.postDelayed({
                    if (loading) {
                        onLoadError()
                    }
                }, LOAD_TIMEOUT)
            }

            override fun onPageFinished(view: WebView, url: String) {
                loading = false
                mProgressDialog!!.dismiss()
            }

            // Returning true keeps the WebView from navigating, so only the page from loadUrl
            // shows in place. Every followed link opens through an ACTION_VIEW intent, and if no
            // app handles it the tap does nothing.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                }
                return true
            }

            // This four-argument error callback ends the screen the same way a timeout does.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                onLoadError()
            }
        }
        mWebView!!.loadUrl(url)

        // The privacy-policy analytics event is logged only when the opened URL exactly equals the
        // configured privacy policy link.
        if (getResourceProvider(this).helpLinks.privacyPolicy == url) {
            AnalyticsHelper.privacyPolicy(this)
        }
    }

    /**
     * The timeout and the error callback share this failure path.
     */
    private fun onLoadError() {
        mProgressDialog?.dismiss()
        Toast.makeText(this, R.string.core_error_network_connection, Toast.LENGTH_LONG).show()
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mWebView?.destroy()
        // Clearing the handler keeps a pending timeout check from calling onLoadError after the
        // activity is gone.
        mHandler?.removeCallbacksAndMessages(null)
    }

    companion object {
        val URL_EXTRA = "url"

        /**
         * This is 10000 ms, or ten seconds, and converting milliseconds to milliseconds leaves the
         * value unchanged.
         */
        private val LOAD_TIMEOUT = TimeUnit.MILLISECONDS.toMillis(10000L)

        fun createIntent(context: Context, url: String): Intent {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra(URL_EXTRA, url)
            return intent
        }
    }
}
