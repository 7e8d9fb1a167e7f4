package com.melvinia.beacon.internal.model

/** What identifying the customer did on the server. */
enum class BeaconCustomerStatus { CREATED, UPDATED, NOT_CREATED }
