package com.melvinia.beacon.internal.store

/**
 * Marks a screen that renders the states of a BeaconViewModel.
 */
interface BeaconStore
