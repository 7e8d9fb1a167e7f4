/*
 * Routes the Beacon message flow: open goes straight to the send-message screen, home goes to the
 * suggestions screen, and isEnabled always reports false.
 */
package com.melvinia.beacon.message

import android.app.Activity
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.core.model.BeaconAuthType
import com.melvinia.beacon.internal.domain.message.BeaconSendMessageActivity
import com.melvinia.beacon.internal.domain.suggestions.BeaconSuggestionsActivity

internal class BeaconMessageLauncher(
) : NavHelper {

    override fun isEnabled(): Boolean {
        return false
    }

    override fun open(activity: Activity) {
        startSendMessage(activity)
    }

    override fun startSendMessage(activity: Activity) {
        BeaconSendMessageActivity.launch(activity)
    }

    override fun navigateToHome(activity: Activity) {
        BeaconSuggestionsActivity.start(activity)
    }

    override fun checkUnidentified(): Boolean = with(Beacon.datastore()) {
        // True only under secure auth when the user is not logged in or has an empty signature;
        // for example, secure auth, logged in and an empty signature gives true.
        authType == BeaconAuthType.secure && (!isLoggedIn || signature.isEmpty())
    }
}
