/*
 * Thin pass-through between a screen and its ConversationStore; reduce runs on whichever thread
 * calls dispatch.
 */
package com.melvinia.beacon.internal.store

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

/**
 * A screen's view model: it sends the screen's actions to its reducer, with the state last shown,
 * and hands back the reducer's states and events.
 */
internal class BeaconViewModel(private val reducer: ConversationStore) : ViewModel() {

    fun stateLiveData(): LiveData<ViewState> = reducer.states()

    fun eventLiveData(): LiveData<ReplyScreenAction> = reducer.events()

    fun dispatch(action: StoreAction) {
        // Before the store has published any state, the reducer receives IdleState as the previous
        // state.
        reducer.reduce(action, stateLiveData().value ?: ViewState.IdleState)
    }
}
