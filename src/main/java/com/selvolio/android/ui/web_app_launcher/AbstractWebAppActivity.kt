/*
 * Acts as a viewless trampoline: subclasses supply an event name and a default URL, and onCreate
 * logs the open and hands off to the in-app browser.
 */
package com.selvolio.android.ui.web_app_launcher

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.selvolio.android.ui.WebBrowserActivity
import com.selvolio.android.util.logging.AnalyticsHelper

/**
 * Base of the web-app launchers in types/: shows nothing itself, logs how the web app was opened
 * (a link in the intent's data, its own launcher icon, or the app's UI) and opens the link or
 * getDefaultUrl() in the in-app browser.
 */
abstract class AbstractWebAppActivity : Activity() {

    /** The analytics event name, e.g. YOUTUBE_OPENED. */
    abstract fun analyticsIdentifier(): String

    abstract fun getDefaultUrl(): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val link = intent.dataString
        // Order matters: a link wins even when the intent also carries the launcher category.
        when {
            link != null -> AnalyticsHelper.webAppOpenedFromLink(this, analyticsIdentifier())
            intent.hasCategory(Intent.CATEGORY_LAUNCHER) -> AnalyticsHelper.webAppOpenedFromHomescreen(this, analyticsIdentifier())
            else -> AnalyticsHelper.webAppOpenedFromUi(this, analyticsIdentifier())
        }
        WebBrowserActivity.start(this, link ?: getDefaultUrl())
        // Finishing at once keeps this viewless activity out of the back stack, so back from the
        // browser skips it.
        finish()
    }
}
