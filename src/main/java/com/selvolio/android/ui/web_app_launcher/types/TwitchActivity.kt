/*
 * Binds the shared web-app activity to this streaming site by overriding only its analytics tag
 * and fixed start URL.
 */
package com.selvolio.android.ui.web_app_launcher.types

import com.selvolio.android.ui.web_app_launcher.AbstractWebAppActivity

class TwitchActivity : AbstractWebAppActivity() {

	override fun analyticsIdentifier() = "TWITCH_OPENED"

	override fun getDefaultUrl() = DEFAULT_URL

	companion object {
		private const val DEFAULT_URL = "https://m.twitch.tv/"
	}
}
