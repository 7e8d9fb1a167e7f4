package com.melvinia.beacon.internal.core.model

/**
 * How the customer is identified to the API: basic sends the device id, secure sends the signature.
 */
enum class BeaconAuthType { basic, secure }
