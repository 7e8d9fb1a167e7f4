/*
 * Koin definition that creates a CreateConversationUseCase, filling all four constructor arguments
 * from the scope by type.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.internal.domain.message.CreateConversationUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MessageUseCaseDefinition : Function2<Scope, DefinitionParameters, CreateConversationUseCase> {
    /**
     * Types come from the constructor signature, so two parameters of one type resolve to the same
     * binding.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
            CreateConversationUseCase(
                    scope.get(),
                    scope.get(),
                    scope.get(),
                    scope.get()
            )
}
