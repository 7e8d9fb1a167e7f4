package com.melvinia.beacon.core.di

import com.melvinia.beacon.di.BeaconKoinAccess

/**
 * A dependency from the SDK's Koin graph, resolved on first use.
 */
internal inline fun <reified T> BeaconKoinAccess.inject(): Lazy<T> = lazy { currentScope().get<T>() }
