/*
 * Both currentScope and injectFromScope resolve through the Koin root scope. injectFromScope
 * returns a lazy delegate that resolves on first read.
 */
package com.melvinia.beacon.di

import org.koin.core.KoinComponent
import org.koin.core.scope.Scope

/**
 * Gives the SDK's screens, views and receivers its Koin graph (started by KoinInitialiser).
 */
interface BeaconKoinAccess : KoinComponent {

    fun currentScope(): Scope = getKoin()._scopeRegistry.rootScope
}

internal inline fun <reified T> BeaconKoinAccess.injectFromScope(): Lazy<T> = currentScope().inject()
