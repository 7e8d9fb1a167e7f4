package com.melvinia.beacon.internal.store

/**
 * Something a screen asks its reducer to do, sent through BeaconViewModel.dispatch.
 */
internal interface StoreAction
