package com.melvinia.beacon.model

/**
 * The identified customer as the datastore holds it.
 */
data class BeaconUser(
    val name: String,
    val email: String,
    val signature: String,
    val attributes: Map<String, String>
)
