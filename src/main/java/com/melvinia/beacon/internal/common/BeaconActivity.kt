package com.melvinia.beacon.internal.common

/**
 * The base of the SDK's screens, under the name some of them use.
 */
typealias BeaconActivity = BeaconActivity2
