/*
 * Koin definition that produces a SuggestionsController from two dependencies taken from the scope
 * by type; definition parameters are never read.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.internal.domain.suggestions.SuggestionsController
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Both constructor arguments need bindings, or creation throws.
 */
internal object SuggestionsUseCaseDefinition : Function2<Scope, DefinitionParameters, SuggestionsController> {
    /**
     * The expression body infers SuggestionsController as the return type, matching the declared
     * result type exactly.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
            SuggestionsController(
                    scope.get(),
                    scope.get()
            )
}
