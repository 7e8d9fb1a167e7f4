/*
 * Binds the shared web-app activity to one music site by overriding only the analytics tag and
 * default URL.
 */
package com.selvolio.android.ui.web_app_launcher.types

import com.selvolio.android.ui.web_app_launcher.AbstractWebAppActivity

class PandoraActivity : AbstractWebAppActivity() {

	override fun analyticsIdentifier() = "PANDORA_OPENED"

	override fun getDefaultUrl() = DEFAULT_URL

	companion object {
		private const val DEFAULT_URL = "https://pandora.com"
	}
}
