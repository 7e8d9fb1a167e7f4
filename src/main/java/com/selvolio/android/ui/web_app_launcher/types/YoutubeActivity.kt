/*
 * Opens the shared web-app activity on the video site and picks its start page from a stored
 * sign-in flag. Before the base setup runs, it logs a push-notification click if the intent
 * carries a variant.
 */
package com.selvolio.android.ui.web_app_launcher.types

import android.os.Bundle

import com.selvolio.android.data.Config
import com.selvolio.android.ui.web_app_launcher.AbstractWebAppActivity
import com.selvolio.android.util.logging.AnalyticsHelper

class YoutubeActivity : AbstractWebAppActivity() {

    //region overrides
    override fun getDefaultUrl(): String {
        // The flag is read from Config on every call. Once it becomes true, the next lookup
        // returns YOUTUBE_URL, and while it is false the sign-in URL is returned.
        return if (Config.getInstance(this).youtubeSigninComplete) {
            YOUTUBE_URL
        } else {
            SIGN_IN_URL
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (intent.hasExtra(PUSH_NOTIFICATION_VARIANT_EXTRA)) {
            AnalyticsHelper.pushNotificationYoutubeClicked(this, intent.getStringExtra(PUSH_NOTIFICATION_VARIANT_EXTRA)!!)
        }
        super.onCreate(savedInstanceState)
    }

    override fun analyticsIdentifier(): String {
        return "YOUTUBE_OPENED"
    }
    //endregion

    companion object {
        const val YOUTUBE_URL = "https://m.youtube.com"
        /**
         * This is the same key string that the other launcher activities pass as a literal.
         */
        const val PUSH_NOTIFICATION_VARIANT_EXTRA = "push-notification-variant"
        private const val SIGN_IN_URL = "https://accounts.google.com/ServiceLogin?service=youtube&uilel=3&passive=true&continue=https%3A%2F%2Fwww.youtube.com%2Fsignin%3Faction_handle_signin%3Dtrue%26app%3Dm%26hl%3Den%26next%3D%252F&hl=en"
    }
}
