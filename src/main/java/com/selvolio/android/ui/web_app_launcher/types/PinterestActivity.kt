/*
 * Binds the shared web-app activity to this site by overriding only its analytics tag and its
 * fixed default URL.
 */
package com.selvolio.android.ui.web_app_launcher.types

import com.selvolio.android.ui.web_app_launcher.AbstractWebAppActivity

class PinterestActivity : AbstractWebAppActivity() {

	override fun analyticsIdentifier() = "PINTEREST_OPENED"

	override fun getDefaultUrl() = DEFAULT_URL

	companion object {
		private const val DEFAULT_URL = "https://pinterest.com"
	}
}
