/*
 * Two store actions that request a beacon; the secure variant also carries a signature string
 * alongside the screen selector.
 */
package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.core.model.BeaconScreenSelector

internal sealed class BeaconRequest : StoreAction {
    /**
     * When no selector is passed, BeaconScreenSelector.default() is used.
     */
    data class GetBeacon(val screenSelector: BeaconScreenSelector = BeaconScreenSelector.default()) :
        BeaconRequest()

    data class GetSecureBeacon(
        val signature: String,
        val screenSelector: BeaconScreenSelector = BeaconScreenSelector.default()
    ) : BeaconRequest()
}
