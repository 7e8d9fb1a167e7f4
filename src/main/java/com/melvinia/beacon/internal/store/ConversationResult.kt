/*
 * View states produced when conversation data arrives: either the full conversation, or an extra
 * batch of threads with a flag for whether more remain.
 */
package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.model.BeaconConversationUI
import com.melvinia.beacon.internal.model.BeaconThreadUI

internal sealed class ConversationResult : ViewState {
    data class Conversation(val conversation: BeaconConversationUI) : ConversationResult()

    /**
     * hasMoreThreads flags whether further threads exist beyond this batch.
     */
    data class MoreThreads(
        val threads: List<BeaconThreadUI>,
        val hasMoreThreads: Boolean
    ) : ConversationResult()

    /**
     * Subclasses ViewState.ConversationsLoaded, not ConversationResult, so `is
     * ConversationResult` checks never match it.
     */
    class ConversationError(error: Throwable) : ViewState.ConversationsLoaded(error)
}
