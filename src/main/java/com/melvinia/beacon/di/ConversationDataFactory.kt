/*
 * Builds a ConversationRepository on top of the datastore and a ConversationStore, both taken from
 * the Koin scope.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.domain.conversations.data.ConversationRepository
import com.melvinia.beacon.internal.domain.conversations.data.ConversationStore
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ConversationDataFactory : Function2<Scope, DefinitionParameters, ConversationRepository> {
    /**
     * Resolving ConversationStore runs ConversationRepositoryFactory under DomainModule, which
     * needs a ConversationCache in turn, so all three types must be bound.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): ConversationRepository = ConversationRepository(scope.get<BeaconDatastore>(), scope.get<ConversationStore>())
}
