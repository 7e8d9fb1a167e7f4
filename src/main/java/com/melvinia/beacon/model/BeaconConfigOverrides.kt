/*
 * Three nullable feature switches; emptyBeaconConfigOverrides sets all of them to null, so it
 * overrides nothing.
 */
package com.melvinia.beacon.model

/**
 * The host's feature overrides; null leaves the beacon config's value in force.
 */
data class BeaconConfigOverrides(
    val docsEnabled: Boolean?,
    val messagingEnabled: Boolean?,
    val chatEnabled: Boolean?
)

fun emptyBeaconConfigOverrides() = BeaconConfigOverrides(null, null, null)
