/*
 * Sends one analytics event for the error state of a bound VpnStateService and picks the event by
 * its VpnErrorState. A null service or NO_ERROR sends nothing.
 */
package com.selvolio.android.util.vpn

import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.vpn.VpnErrorState
import com.selvolio.android.vpn.VpnStateService

object VpnErrorReporter {
    fun reportError(service: VpnStateService?) {
        if (service == null) return

        val vpnErrorState = service.errorState
        if (vpnErrorState === VpnErrorState.NO_ERROR) return
        // For example, LOOKUP_FAILED leads to networkLookupError, while any state not named here
        // falls to the empty else and sends nothing.
        when (vpnErrorState) {
            VpnErrorState.AUTH_FAILED -> AnalyticsHelper.networkAuthError(service)
            VpnErrorState.PEER_AUTH_FAILED -> AnalyticsHelper.networkPeerAuthError(service)
            VpnErrorState.LOOKUP_FAILED -> AnalyticsHelper.networkLookupError(service)
            VpnErrorState.UNREACHABLE -> AnalyticsHelper.networkUnreachableError(service)
            VpnErrorState.GENERIC_ERROR -> AnalyticsHelper.networkGenericError(service)
            else -> {}
        }
    }
}
