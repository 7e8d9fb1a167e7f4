/*
 * Configures the shared web-app activity for this service with only a constant analytics tag and a
 * constant start URL.
 */
package com.selvolio.android.ui.web_app_launcher.types

import com.selvolio.android.ui.web_app_launcher.AbstractWebAppActivity

class HuluActivity : AbstractWebAppActivity() {
    override fun analyticsIdentifier() = "HULU_OPENED"

    override fun getDefaultUrl(): String {
        return DEFAULT_URL
    }

    companion object {
        private const val DEFAULT_URL = "https://hulu.com"
    }
}
