// Stand-in for the VPN engine (a device; see CharonVpnService): the bound service that holds the tunnel's state
// and error and tells its listeners on the main thread at each change.
package com.selvolio.android.vpn

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper

class VpnStateService : Service() {
    inner class LocalBinder : Binder() {
        val service: VpnStateService get() = this@VpnStateService
    }

    private val binder = LocalBinder()
    private val handler = Handler(Looper.getMainLooper())
    private val listeners = mutableSetOf<VpnStateListener>()

    var state = VpnState.DISABLED
        private set
    var errorState = VpnErrorState.NO_ERROR
        private set

    override fun onBind(intent: Intent): IBinder = binder

    fun registerListener(listener: VpnStateListener) {
        listeners.add(listener)
    }

    fun unregisterListener(listener: VpnStateListener) {
        listeners.remove(listener)
    }

    fun setState(state: VpnState, errorState: VpnErrorState = VpnErrorState.NO_ERROR) {
        this.state = state
        this.errorState = errorState
        CharonVpnLog.write(this, "state $state error $errorState")
        handler.post { listeners.toList().forEach { it.stateChanged() } }
    }
}
