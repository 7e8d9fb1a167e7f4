/*
 * Shows a URL passed through start in an in-app HtmlFiveWebView. When the app type is
 * BROWSER_BASED_ADBLOCK, it instead hands the URL to an external browser and finishes at once. In
 * the in-app case, each URL change reported by the web view drives two overlay buttons. One skips
 * Google sign-in and jumps to mobile YouTube. The other reopens the current YouTube video
 * fullscreen at its playback position. A scroll listener, registered between onStart and onStop,
 * enables pull-to-refresh only at the top of the page. Back walks web history before closing.
 */
package com.selvolio.android.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.data.resources.VpnType
import com.selvolio.android.ui.web_app_launcher.YouTubePlayerActivity
import com.selvolio.android.util.getResourceProvider
import com.selvolio.android.view.HtmlFiveWebView

class WebBrowserActivity
    : AppCompatActivity()
    , ViewTreeObserver.OnScrollChangedListener
    , HtmlFiveWebView.OnUrlChangedListener
{
    // Views are looked up lazily on first use, so none may be touched before setContentView in
    // onCreate. The !! turns a missing id into an immediate crash.
    private val browser by lazy { findViewById<HtmlFiveWebView>(R.id.browser)!! }
    private val closeBrowser by lazy { findViewById<View>(R.id.closeBrowser)!! }
    private val swipeRefreshLayout by lazy { findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!! }
    private val fullscreenYoutube by lazy { findViewById<View>(R.id.fullscreenYoutube)!! }
    private val skipYoutubeSignIn by lazy { findViewById<View>(R.id.skipYoutubeSignIn)!! }

    companion object {

        private const val EXTRA_URL = "extra_url"

        fun start(context: Context, url: String) {
            context.startActivity(
                Intent(context, WebBrowserActivity::class.java).apply {
                    putExtra(EXTRA_URL, url)
                    // NEW_TASK lets callers pass a non-Activity context, such as an application or
                    // service context.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.BLACK
        setContentView(R.layout.core_activity_browser)

        // A missing extra fails fast, since both the external and in-app paths need a URL.
        val url = intent.getStringExtra(EXTRA_URL)
            ?: throw RuntimeException("URL must not be null.")

        if (getResourceProvider(this).appType == VpnType.BROWSER_BASED_ADBLOCK) {
            try {
                // Open the URL in the package that handles plain http:// links by default.
                val internetActivities = Intent(Intent.ACTION_VIEW, Uri.parse("http://"))
                val preferredPackage = packageManager.resolveActivity(
                    internetActivities,
                    PackageManager.MATCH_DEFAULT_ONLY
                )!!.activityInfo.packageName

                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setPackage(preferredPackage)
                startActivity(intent)
            } catch (ex: ActivityNotFoundException) {
                startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
            // In this mode the activity never shows its own UI. finish and return skip the web
            // view setup below.
            finish()
            return
        }

        browser.loadUrl(url)
        browser.onUrlChangedListener = this

        closeBrowser.setOnClickListener { finish() }
        swipeRefreshLayout.setOnRefreshListener {
            browser.reload()
            // The spinner is cleared after a fixed 500 ms, not when the reload actually completes.
            swipeRefreshLayout.postDelayed({ swipeRefreshLayout.isRefreshing = false }, 500)
        }
    }

    // A missing URL is ignored here instead of throwing as in onCreate. The current page then
    // stays loaded.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val url = intent?.getStringExtra(EXTRA_URL)
        if (url != null) {
            browser.loadUrl(url)
        }
    }

    // Paired with the removal in onStop, so the listener exists only while the activity is started
    // and is not added twice across restarts.
    override fun onStart() {
        super.onStart()
        swipeRefreshLayout.viewTreeObserver.addOnScrollChangedListener(this)

    }

    override fun onStop() {
        super.onStop()
        swipeRefreshLayout.viewTreeObserver.removeOnScrollChangedListener(this)
    }

    override fun onBackPressed() {
        if (browser.canGoBack()) {
            browser.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onUrlChanged(newUrl: String) {
        Log.v("web_browser_url", newUrl)

        // about:blank is treated as leaving the page. It runs the same history-or-close logic as
        // the back key.
        if (newUrl == "about:blank") {
            onBackPressed()
            return
        }

        // Reaching mobile YouTube by any path marks YouTube sign-in complete. The skip button sets
        // the same flag.
        if (newUrl.contains("https://m.youtube.com")) {
            Config.getInstance(this).write(this, "youtube_signin_complete", true)
        }

        // Visibility is re-evaluated on every change, so the skip button appears only while the
        // URL is on the Google accounts site.
        if (newUrl.contains("https://accounts.google.com/")) {
            showSkipSigninButton()
        } else {
            hideSkipSigninButton()
        }

        if (newUrl.contains("m.youtube.com/watch?v=")) {
            val youtubeId = Uri.parse(newUrl).getQueryParameter("v")!!
            showYouTubeFullscreenButton(youtubeId)
        } else {
            hideYouTubeFullscreenButton()
        }
    }

    // Only Instagram pages get a warning. Other file picks proceed with no message.
    override fun onFilePickerSelected() {
        if (browser.url.contains("instagram.com")) {
            warnInstagramPosting()
        }
    }

    override fun onScrollChanged() {
        // Refresh is enabled only at scrollY 0, so downward swipes lower on the page scroll it
        // instead of reloading.
        swipeRefreshLayout.isEnabled = browser.scrollY == 0
    }

    private fun showYouTubeFullscreenButton(youtubeId: String) {
        fullscreenYoutube.visibility = View.VISIBLE
        fullscreenYoutube.setOnClickListener {
            // Asks the page's movie_player element for its playback time. The callback receives
            // the result as a string.
            browser.evaluateJavascript(
                "ytplayer = document.getElementById('movie_player'); ytplayer.getCurrentTime();"
            ) {
                // A result of "83.5" becomes 83.5 seconds. A non-numeric result such as "null"
                // fails toFloat and falls back to 0f.
                val currentTimeSeconds = try { it.toFloat() } catch (ex: Exception) { 0f }
                YouTubePlayerActivity.startForVideoId(this, youtubeId, currentTimeSeconds)
            }
        }
    }

    private fun hideYouTubeFullscreenButton() {
        // INVISIBLE keeps the button's layout space, unlike the GONE used for the skip button.
        fullscreenYoutube.visibility = View.INVISIBLE
    }

    private fun showSkipSigninButton() {
        skipYoutubeSignIn.visibility = View.VISIBLE
        skipYoutubeSignIn.setOnClickListener {
            // Sets the same completion flag that reaching m.youtube.com sets, then loads that site
            // directly.
            Config.getInstance(this).write(this, "youtube_signin_complete", true)
            browser.loadUrl("https://m.youtube.com")
        }
    }

    private fun hideSkipSigninButton() {
        skipYoutubeSignIn.visibility = View.GONE
    }

    private fun warnInstagramPosting() {
        AlertDialog.Builder(this)
            .setTitle(R.string.core_instagram_no_post_title)
            .setMessage(R.string.core_instagram_no_post_message)
            .setPositiveButton(android.R.string.ok, NoOpClickListener)
            .show()
    }

}
