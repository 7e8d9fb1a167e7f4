/*
 * Opens the shared web-app activity on a fixed mobile URL. If the launching intent names a
 * push-notification variant, it first reports that click, then runs the base setup.
 */
package com.selvolio.android.ui.web_app_launcher.types

import android.os.Bundle

import com.selvolio.android.ui.web_app_launcher.AbstractWebAppActivity
import com.selvolio.android.util.logging.AnalyticsHelper

class RedditActivity : AbstractWebAppActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The click is logged only when the variant extra is present, and before super.onCreate
        // runs.
        if (intent.hasExtra("push-notification-variant")) {
            AnalyticsHelper.pushNotificationRedditClicked(this, intent.getStringExtra("push-notification-variant")!!)
        }
        super.onCreate(savedInstanceState)
    }

    override fun analyticsIdentifier() = "REDDIT_OPENED"

    override fun getDefaultUrl(): String {
        return DEFAULT_URL
    }

    companion object {
        const val DEFAULT_URL = "https://m.reddit.com"
    }
}
