/*
 * Contract that BaseMiddleware implements: reduce receives each action with the previous state,
 * and states and events expose the results.
 */
package com.melvinia.beacon.internal.store

import androidx.lifecycle.LiveData

/**
 * A screen's reducer as its BeaconViewModel sees it: actions go in, states and one-off events come
 * out on the main thread.
 */
internal interface ConversationStore {
    fun reduce(action: StoreAction, previousState: ViewState)
    fun states(): LiveData<ViewState>
    fun events(): LiveData<ReplyScreenAction>
}
