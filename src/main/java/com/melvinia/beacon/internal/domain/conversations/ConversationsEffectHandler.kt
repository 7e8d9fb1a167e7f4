/*
 * Turns conversation actions into background work and publishes the outcome as view states. Each
 * matching action launches a coroutine that dispatches a loading state, waits for a ViewState from
 * the store or repository, and dispatches that result. A thrown exception is passed to a
 * per-action handler that dispatches a state built from it instead of the result. Actions of any
 * other type do nothing.
 */
package com.melvinia.beacon.internal.domain.conversations

import com.melvinia.beacon.internal.domain.conversations.data.ConversationRepository
import com.melvinia.beacon.internal.domain.conversations.data.ConversationStore
import com.melvinia.beacon.internal.store.BaseMiddleware
import com.melvinia.beacon.internal.store.ConversationsAction
import com.melvinia.beacon.internal.store.ListAction
import com.melvinia.beacon.internal.store.StoreAction
import com.melvinia.beacon.internal.store.ViewState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Handles the conversation actions by running the matching use case, and publishes the
 * resulting [ViewState].
 */
internal class ConversationsEffectHandler(
    private val showPreviousMessagesUseCase: ConversationStore,
    private val setEmailForConversationsUseCase: ConversationRepository,
    private val uiContext: CoroutineContext = Dispatchers.Main
) : BaseMiddleware() {

    /**
     * Only starts work and returns at once; results arrive later through dispatch, and
     * previousState is not read.
     */
    override fun reduce(action: StoreAction, previousState: ViewState) {
        when (action) {
            is ConversationsAction.Load -> {
                launchSafely({
                    dispatch(ViewState.LoadingState)
                    // The store returns a ViewState itself, which is dispatched unchanged.
                    val conversationState = showPreviousMessagesUseCase.loadConversations()
                    dispatch(conversationState)
                }, { t ->
                    dispatch(ViewState.ConversationsLoaded(t))
                })
            }

            is ConversationsAction.LoadMore -> {
                launchSafely({
                    // Paging dispatches ConversationsLoading instead of LoadingState, and its
                    // failures become ErrorState.
                    dispatch(ViewState.ConversationsLoading)
                    val conversationState =
                        showPreviousMessagesUseCase.loadMoreConversations(action.page)
                    dispatch(conversationState)
                }, { e ->
                    dispatch(ViewState.ErrorState(e))
                })
            }

            is ListAction.EmailSubmitted -> {
                launchSafely({
                    dispatch(ViewState.LoadingState)
                    val conversationState =
                        setEmailForConversationsUseCase.setEmail(action.email)
                    dispatch(conversationState)
                }, { e ->
                    dispatch(ViewState.ConversationsLoaded(e))
                })
            }
        }
    }

    /**
     * This launches onto the main/UI thread by default so that we can publish the resulting
     * [ViewState] to the main loop.
     */
    private inline fun launchSafely(
        crossinline block: suspend () -> Unit,
        crossinline onError: (Exception) -> Unit
    ) {
        // GlobalScope ties the coroutine to no lifecycle, so it runs until block finishes
        // regardless of what happens to the screen.
        GlobalScope.launch(uiContext) {
            try {
                // Both dispatch calls inside block run on uiContext, which is the main thread
                // by default.
                block()
            } catch (e: Exception) {
                // Only Exception is caught; onError runs inside the same coroutine on uiContext,
                // so its dispatch happens on the same thread as the others.
                onError(e)
            }
        }
    }
}
