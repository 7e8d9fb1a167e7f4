/*
 * Koin definition building a ConversationCache from two dependencies resolved by their parameter
 * types; definition parameters are unused.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.internal.domain.conversations.data.ConversationCache
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ConversationsUseCaseDefinition : Function2<Scope, DefinitionParameters, ConversationCache> {
    /**
     * Each get() fails unless a binding exists for that argument's type.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
            ConversationCache(
                    scope.get(),
                    scope.get()
            )
}
