// Stand-in for the VPN engine (a device: the IPsec tunnel itself is not built). The service, its state machine
// and its configuration are real: on start it builds the VpnService configuration (gateway, apps in or out of the
// tunnel) and moves VpnStateService through CONNECTING to CONNECTED, or to DISABLED with an error; the boolean
// extra DISCONNECT_VPN moves it through DISCONNECTING to DISABLED.
package com.selvolio.android.vpn

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.IBinder
import com.selvolio.android.VpnApplication
import com.selvolio.android.data.Config
import com.selvolio.android.data.resources.VpnType
import com.selvolio.android.util.FlagsPersister
import com.selvolio.android.util.getResourceProvider

class CharonVpnService : VpnService(), ServiceConnection {
    /** What the engine hands to the tunnel: the gateway and the apps kept in or left out of it. */
    data class Configuration(val gateway: String, val allowedApps: Set<String>, val disallowedApps: Set<String>)

    companion object {
        /** Sent when establish() would give no interface; the main screen (AbstractMainActivity) listens for it. */
        const val ESTABLISH_BROADCAST = "com.selvolio.ESTABLISH_NOTIFICATION"

        /** The configuration of the tunnel now up, or null while it is down. */
        @JvmStatic
        var configuration: Configuration? = null
            private set

        @JvmStatic
        fun start(context: Context) {
            context.startService(Intent(context, CharonVpnService::class.java))
        }
    }

    private var stateService: VpnStateService? = null
    private val pending = mutableListOf<Boolean>()

    override fun onCreate() {
        super.onCreate()
        bindService(Intent(this, VpnStateService::class.java), this, Context.BIND_AUTO_CREATE)
    }

    override fun onDestroy() {
        unbindService(this)
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val disconnect = intent?.getBooleanExtra("DISCONNECT_VPN", false) ?: false
        stateService?.let { run(it, disconnect) } ?: pending.add(disconnect)
        return START_NOT_STICKY
    }

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        val stateService = (service as VpnStateService.LocalBinder).service
        this.stateService = stateService
        pending.forEach { run(stateService, it) }
        pending.clear()
    }

    override fun onServiceDisconnected(name: ComponentName) {
        stateService = null
    }

    private fun run(states: VpnStateService, disconnect: Boolean) {
        if (disconnect) {
            states.setState(VpnState.DISCONNECTING)
            configuration = null
            states.setState(VpnState.DISABLED)
            stopSelf()
            return
        }
        states.setState(VpnState.CONNECTING)
        val gateway = (application as VpnApplication).gateway
        if (gateway.isNullOrBlank()) {
            states.setState(VpnState.DISABLED, VpnErrorState.LOOKUP_FAILED)
            return
        }
        // The permission was revoked (or another app holds always-on VPN): establish() gives no interface.
        if (prepare(this) != null) {
            sendBroadcast(Intent(ESTABLISH_BROADCAST))
            states.setState(VpnState.DISABLED, VpnErrorState.GENERIC_ERROR)
            return
        }
        val config = Config.getInstance(this)
        val browserOnly = getResourceProvider(this).appType == VpnType.BROWSER_BASED_ADBLOCK && !config.simpleAdblockAllApps
        // Only installed apps can be let into or kept out of a tunnel (VpnService.Builder refuses the others; the
        // Builder itself needs the device's package service, so the stand-in checks through the PackageManager).
        val allowed = if (browserOnly) BrowserAppsLister.list().filter { installed(it) } else emptyList()
        val disallowed = if (browserOnly) emptyList() else (DisallowedAppsLister.list() + FlagsPersister(this).read() +
                config.blacklistedApps).filter { installed(it) }
        configuration = Configuration(gateway, allowed.toSet(), disallowed.toSet())
        CharonVpnLog.write(this, "tunnel to $gateway, apps in ${configuration!!.allowedApps}, out ${configuration!!.disallowedApps}")
        states.setState(VpnState.CONNECTED)
    }

    private fun installed(packageName: String): Boolean = try {
        packageManager.getApplicationInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
