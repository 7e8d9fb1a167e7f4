/*
 * Store actions that load one conversation by its id, or fetch a numbered page of its threads.
 */
package com.melvinia.beacon.internal.store

internal sealed class ConversationRequest : StoreAction {
    data class GetConversation(val conversationId: String) : ConversationRequest()
    data class GetMoreConversationThreads(val conversationId: String, val page: Int) :
        ConversationRequest()
}
