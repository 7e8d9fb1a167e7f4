/*
 * Builds a ConversationStore from the datastore and a ConversationCache taken from the Koin scope.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.domain.conversations.data.ConversationCache
import com.melvinia.beacon.internal.domain.conversations.data.ConversationStore
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ConversationRepositoryFactory : Function2<Scope, DefinitionParameters, ConversationStore> {
    /**
     * Under DomainModule's factory binding, each store built here triggers its own resolution of
     * ConversationCache.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): ConversationStore = ConversationStore(scope.get<BeaconDatastore>(), scope.get<ConversationCache>())
}
