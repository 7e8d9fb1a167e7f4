/*
 * Builds an ACTION_VIEW intent for the url and adds the two custom tabs extras by their raw key
 * strings, so no custom tabs library is needed. Under the custom tabs protocol, the presence of
 * the session extra, even as a null binder, is what asks a supporting browser for a custom tab.
 * The toolbar extra takes the beacon's primary colour, read on each call.
 */
package com.melvinia.beacon.internal.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

/**
 * Opens a link outside the SDK, in the browser. Browsers that show custom tabs show it in one
 * coloured like the beacon.
 */
internal class ExternalLinkHandler(
    private val context: Context,
    private val colours: BeaconColours
) {

    fun openLink(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            putExtras(Bundle().apply { putBinder(EXTRA_CUSTOM_TABS_SESSION, null) })
            putExtra(EXTRA_CUSTOM_TABS_TOOLBAR_COLOR, colours.getPrimaryColor())
            // NEW_TASK is required when starting an activity from a Context that may not be an
            // Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    private companion object {
        const val EXTRA_CUSTOM_TABS_SESSION = "android.support.customtabs.extra.SESSION"
        const val EXTRA_CUSTOM_TABS_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR"
    }
}
