/*
 * Creates the conversation BeaconViewModel by wrapping the ConversationStore registered under
 * CONVERSATION_REDUCER.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.ConversationStore
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object ConversationViewModelDefinition : Function2<Scope, DefinitionParameters, BeaconViewModel> {

    override fun invoke(scope: Scope, params: DefinitionParameters): BeaconViewModel {
        // That store is a factory definition, so each new view model receives its own reducer
        // instance.
        val reducer =
            scope.get<ConversationStore>(named(ReducerKey.CONVERSATION_REDUCER.name))
        return BeaconViewModel(reducer)
    }
}
