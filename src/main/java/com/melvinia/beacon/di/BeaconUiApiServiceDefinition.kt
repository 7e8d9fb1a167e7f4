package com.melvinia.beacon.di

import com.melvinia.beacon.internal.api.BeaconUiApiService
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object BeaconUiApiServiceDefinition : Function2<Scope, DefinitionParameters, BeaconUiApiService> {
    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): BeaconUiApiService {
        // The argument is resolved by create's parameter type; creation throws if nothing
        // is bound to it.
        return BeaconUiApiService.Factory.create(
            scope.get()
        )
    }
}
