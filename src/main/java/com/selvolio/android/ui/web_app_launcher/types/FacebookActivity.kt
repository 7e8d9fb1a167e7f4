/*
 * Supplies the base web-app activity with this site's analytics tag and a fixed mobile start URL.
 */
package com.selvolio.android.ui.web_app_launcher.types

import com.selvolio.android.ui.web_app_launcher.AbstractWebAppActivity

class FacebookActivity : AbstractWebAppActivity() {
    override fun analyticsIdentifier() = "FACEBOOK_OPENED"

    override fun getDefaultUrl() = DEFAULT_URL

    companion object {
        private const val DEFAULT_URL = "https://m.facebook.com"
    }
}
