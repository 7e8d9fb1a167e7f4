/*
 * Koin definition that answers requests for ConfigUseCase with a BeaconConfigUseCase whose two
 * constructor arguments come from scope lookups.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.internal.domain.config.ConfigUseCase
import com.melvinia.beacon.internal.domain.config.BeaconConfigUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Builds the config use case from the repository and the datastore.
 */
internal object ConfigUseCaseDefinition : Function2<Scope, DefinitionParameters, ConfigUseCase> {
    /**
     * The expression body infers BeaconConfigUseCase as the return type, which still satisfies the
     * declared ConfigUseCase result.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
            BeaconConfigUseCase(
                    scope.get(),
                    scope.get()
            )
}
