/*
 * Binds the main activity to VpnStateService and, once bound, keeps its state service, registers
 * the activity's listener, refreshes the VPN status view, then after 500 ms starts the VPN if it
 * should be on. Nothing happens until bindService is called. The VPN starts only if the service is
 * neither connected nor connecting, and either the launch intent carries the start shortcut URI or
 * the config has the VPN on with no active pause.
 */
package com.selvolio.android.util.main_activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import com.selvolio.android.data.Config
import com.selvolio.android.ui.AbstractMainActivity
import com.selvolio.android.util.DynamicShortcutUtils
import com.selvolio.android.util.vpn.VpnPauseExpirationCheck
import com.selvolio.android.vpn.VpnState
import com.selvolio.android.vpn.VpnStateService

class VpnServiceController(
    val activity: AbstractMainActivity
) {
    val listener = VpnStateListener(activity)
    /**
     * Null until the connection callback runs, and reset on disconnect.
     */
    var stateService: VpnStateService? = null

    val serviceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
            stateService = null
        }
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            stateService = (service as VpnStateService.LocalBinder).service
            if(stateService == null) {
                return
            }
            stateService!!.registerListener(listener)
            activity.vpnStateUiPresenter.updateView()
            // The lambda reads the field when the delay ends, so a disconnect in between passes
            // null and nothing connects.
            Handler().postDelayed({
                tryConnectingVpn(activity, stateService)
            }, 500)
        }
    }

    fun bindService() {
        activity.bindService(
                Intent(activity, VpnStateService::class.java),
                serviceConnection,
                Context.BIND_AUTO_CREATE)
    }

    companion object {
        internal fun forceVpnOn(intent: Intent): Boolean {
            // An intent with no data yields false.
            return intent.data?.let { it.toString() == DynamicShortcutUtils.START_VPN_URI} ?: false
        }

        internal fun tryConnectingVpn(activity: AbstractMainActivity, stateService: VpnStateService?) {
            val config = Config.getInstance(activity)
            // && binds tighter than ||, so the shortcut URI connects even with isVpnOn false or a
            // pause active.
            if ((forceVpnOn(activity.intent) || config.isVpnOn && !VpnPauseExpirationCheck.isPaused(activity)) && stateService != null) {
                if (stateService.state == VpnState.CONNECTED ||
                    stateService.state == VpnState.CONNECTING) {
                    // Pass
                } else {
                    activity.connectVpn()
                }
            }
        }
    }
}
