/*
 * Builds BeaconApiService by passing the OkHttpClient resolved from the Koin scope to
 * BeaconApiService.Factory.create.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.internal.core.api.BeaconApiService
import okhttp3.OkHttpClient
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ApiServiceDefinition : Function2<Scope, DefinitionParameters, BeaconApiService> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): BeaconApiService {
        val factory = BeaconApiService.Factory
        // Resolution fails if no OkHttpClient definition is registered in a loaded module.
        val okHttpClient = scope.get<OkHttpClient>()

        return factory.create(okHttpClient)
    }
}
