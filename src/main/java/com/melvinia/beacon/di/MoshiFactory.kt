/*
 * Gives Koin a Moshi instance with only Moshi's built-in adapters, since the builder adds none.
 */
package com.melvinia.beacon.di

import com.squareup.moshi.Moshi
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MoshiFactory : Function2<Scope, DefinitionParameters, Moshi> {
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): Moshi = Moshi.Builder().build()
}
