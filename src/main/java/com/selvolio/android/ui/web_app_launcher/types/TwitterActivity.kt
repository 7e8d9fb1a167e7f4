/*
 * Supplies the base web-app activity with this site's analytics tag and a constant mobile start
 * URL, and overrides nothing else.
 */
package com.selvolio.android.ui.web_app_launcher.types

import com.selvolio.android.ui.web_app_launcher.AbstractWebAppActivity

class TwitterActivity : AbstractWebAppActivity() {
    override fun analyticsIdentifier() = "TWITTER_OPENED"

    override fun getDefaultUrl() = DEFAULT_URL

    companion object {
        private const val DEFAULT_URL = "https://m.twitter.com"
    }
}
