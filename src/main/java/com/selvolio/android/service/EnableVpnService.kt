package com.selvolio.android.service

import android.app.IntentService
import android.content.Intent

import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.vpn.VpnConnector

/**
 * Re-enables the VPN when the Pesky Notification is clicked
 */
class EnableVpnService : IntentService("EnableProxyService") {

    /**
     * Runs on the IntentService worker thread; connects first, then logs the re-enable.
     */
    override fun onHandleIntent(intent: Intent?) {
        VpnConnector.connectVpn(this)

        AnalyticsHelper.vpnReenabledFromNotification(this)
    }
}
