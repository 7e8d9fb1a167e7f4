package com.melvinia.beacon.internal.domain.conversations

import com.melvinia.beacon.internal.domain.conversations.useCases.ConversationRepository
import com.melvinia.beacon.internal.domain.conversations.useCases.ConversationStore
import com.melvinia.beacon.internal.store.BaseMiddleware
import com.melvinia.beacon.internal.store.ConversationsAction
import com.melvinia.beacon.internal.store.ListAction
import com.melvinia.beacon.internal.store.StoreAction
import com.melvinia.beacon.internal.store.ViewState2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Handles the conversation actions by running the matching use case, and publishes the
 * resulting [ViewState2].
 */
internal class ConversationsEffectHandler(
    private val showPreviousMessagesUseCase: ConversationStore,
    private val setEmailForConversationsUseCase: ConversationRepository,
    private val uiContext: CoroutineContext = Dispatchers.Main
) : BaseMiddleware() {

    /**
     * Only these three actions are handled. Any other action leaves the state unchanged, and
     * previousState is not read.
     */
    override fun handleAction(action: StoreAction, previousState: ViewState2) {
        when (action) {
            is ConversationsAction.Load -> {
                launchSafely({
                    // Publishing LoadingState before the suspending call lets the UI show progress
                    // while the load runs.
                    updateState(ViewState2.LoadingState)
                    val conversationState = showPreviousMessagesUseCase.loadConversations()
                    updateState(conversationState)
                }, { t ->
                    updateState(ViewState2.ConversationsLoaded(t))
                })
            }

            is ConversationsAction.LoadMore -> {
                launchSafely({
                    // This uses ConversationsLoading, which is a different state from the
                    // LoadingState that Load and EmailSubmitted publish.
                    updateState(ViewState2.ConversationsLoading)
                    val conversationState =
                        showPreviousMessagesUseCase.loadMoreConversations(action.page)
                    updateState(conversationState)
                }, { e ->
                    updateState(ViewState2.ErrorState(e))
                })
            }

            is ListAction.EmailSubmitted -> {
                launchSafely({
                    updateState(ViewState2.LoadingState)
                    val conversationState =
                        setEmailForConversationsUseCase.setEmail(action.email)
                    updateState(conversationState)
                }, { e ->
                    updateState(ViewState2.ConversationsLoaded(e))
                })
            }
        }
    }

    /**
     * This launches onto the main/UI thread by default so that we can publish the resulting
     * [ViewState2] to the main loop.
     */
    private inline fun launchSafely(
        crossinline block: suspend () -> Unit,
        crossinline onError: (Exception) -> Unit
    ) {
        // The job runs in GlobalScope, so nothing in this class ever cancels it.
        // CancellationException is an Exception, so it would reach onError. Throwables that are
        // not Exceptions propagate uncaught.
        GlobalScope.launch(uiContext) {
            try {
                // Both updateState calls inside block run on uiContext, which is the main thread
                // by default.
                block()
            } catch (e: Exception) {
                onError(e)
            }
        }
    }
}
