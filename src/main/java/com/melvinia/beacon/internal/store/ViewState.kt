/*
 * Common root of every screen state, holding the generic states that all screens share.
 */
package com.melvinia.beacon.internal.store

/**
 * What a screen shows. Reducers publish it through BaseMiddleware.dispatch and screens observe it
 * through BeaconViewModel.stateLiveData.
 */
internal interface ViewState {
    object LoadingState : ViewState
    object IdleState : ViewState

    /**
     * A further page is being loaded below what is shown.
     */
    object ConversationsLoading : ViewState

    /**
     * A further page failed; what is shown stays.
     */
    data class ErrorState(val throwable: Throwable) : ViewState

    /**
     * Loading the screen's content failed: the screen shows the error, with a retry.
     */
    open class ConversationsLoaded(val exception: Throwable) : ViewState
}
