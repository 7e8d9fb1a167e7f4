/*
 * Restores the VPN connection after the device boots or after this app is updated. It reconnects
 * only if the stored config says the VPN is on and the VPN is not currently paused.
 */
package com.selvolio.android.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.selvolio.android.data.Config
import com.selvolio.android.util.vpn.VpnConnector
import com.selvolio.android.util.vpn.VpnPauseExpirationCheck

class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Any other broadcast action is ignored.
        if (Intent.ACTION_BOOT_COMPLETED == intent.action || Intent.ACTION_MY_PACKAGE_REPLACED == intent.action) {
            if (isVpnOn(context)) {
                try {
                    startVpnConnection(context)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    internal fun isVpnOn(context: Context): Boolean {
        val config = Config.getInstance(context)

        val vpnOn = config.isVpnOn

        // For example, vpnOn true with an active pause gives false, and no reconnect happens.
        // vpnOn false gives false whatever the pause state.
        return vpnOn && !VpnPauseExpirationCheck.isPaused(config)
    }

    internal fun startVpnConnection(context: Context) {
        VpnConnector.connectVpn(context)
    }
}
