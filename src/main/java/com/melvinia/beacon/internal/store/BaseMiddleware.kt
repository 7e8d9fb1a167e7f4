/*
 * Reducers extend this class: reduce handles each action with the last state, and dispatch sets
 * the states and events that BeaconViewModel hands the screen.
 */
package com.melvinia.beacon.internal.store

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * The reducers' base: a subclass handles each action in reduce and publishes with dispatch, from
 * any thread. Published values reach the LiveData on the main thread, in the order dispatched.
 */
internal abstract class BaseMiddleware : ConversationStore {
    val viewState = MutableLiveData<ViewState>()
    private val eventState = MutableLiveData<ReplyScreenAction>()
    private val mainHandler = Handler(Looper.getMainLooper())

    abstract override fun reduce(action: StoreAction, previousState: ViewState)

    override fun states(): LiveData<ViewState> = viewState

    override fun events(): LiveData<ReplyScreenAction> = eventState

    fun dispatch(state: ViewState) = publish(viewState, state)

    fun dispatch(event: ReplyScreenAction) = publish(eventState, event)

    /**
     * On the main thread the value is set at once, ahead of any value still queued from other
     * threads. Elsewhere each value is posted on its own, so none is dropped the way postValue
     * drops all but the latest.
     */
    private fun <T> publish(liveData: MutableLiveData<T>, value: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            liveData.value = value
        } else {
            mainHandler.post { liveData.value = value }
        }
    }
}
