/*
 * Supplies the base web-app activity with a fixed analytics tag and the news site's start URL,
 * overriding nothing else.
 */
package com.selvolio.android.ui.web_app_launcher.types

import com.selvolio.android.ui.web_app_launcher.AbstractWebAppActivity

class NewYorkTimesActivity : AbstractWebAppActivity() {

	override fun analyticsIdentifier() = "NEW_YORK_TIMES_OPENED"

	override fun getDefaultUrl() = DEFAULT_URL

	companion object {
		private const val DEFAULT_URL = "https://www.nytimes.com/"
	}
}
