/*
 * Opens the shared web-app activity on the service's browse page. DEFAULT_URL is public here, so
 * other code can reference the same address.
 */
package com.selvolio.android.ui.web_app_launcher.types

import com.selvolio.android.ui.web_app_launcher.AbstractWebAppActivity

class SpotifyActivity : AbstractWebAppActivity() {
    override fun analyticsIdentifier() = "SPOTIFY_OPENED"

    override fun getDefaultUrl(): String {
        return DEFAULT_URL
    }

    companion object {
        const val DEFAULT_URL = "https://open.spotify.com/browse"
    }
}
