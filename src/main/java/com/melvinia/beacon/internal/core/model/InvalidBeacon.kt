package com.melvinia.beacon.internal.core.model

/**
 * The placeholder config read before any config was fetched: it has no id, so isValid() is false.
 */
fun invalidBeacon(): BeaconConfig = BeaconConfig()
