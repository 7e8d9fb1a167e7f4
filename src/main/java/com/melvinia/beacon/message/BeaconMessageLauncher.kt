package com.melvinia.beacon.message

import android.app.Activity
import com.melvinia.beacon.internal.domain.message.BeaconSendMessageActivity

internal class BeaconMessageLauncher(
) : NavHelper {

    override fun isEnabled(): Boolean {
        return false
    }

    /**
     * Opening always goes straight to the send-message screen, whatever isEnabled reports.
     */
    override fun open(activity: Activity) {
        startSendMessage(activity)
    }

    override fun startSendMessage(activity: Activity) {
        BeaconSendMessageActivity.start(activity)
    }
}
