package com.melvinia.beacon.di

import com.melvinia.beacon.internal.domain.config.BeaconConfigUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Typed as Any, so the bound type is chosen where this is registered, not here.
 */
internal object ConfigUseCaseDefinition : Function2<Scope, DefinitionParameters, Any> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
            BeaconConfigUseCase(
                    scope.get(),
                    scope.get(),
                    scope.get(),
                    scope.get()
            )
}
