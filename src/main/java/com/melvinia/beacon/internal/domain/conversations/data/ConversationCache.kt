/*
 * Wraps the article repository and the datastore for the conversations list. page fetches one page
 * of conversations, and hideFab tells whether the new-message button is hidden.
 */
package com.melvinia.beacon.internal.domain.conversations.data

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.conversations.impl.ArticleRepository
import com.melvinia.beacon.internal.model.BeaconConversationsApi

/**
 * The customer's conversations, a page at a time; the list offers a new message only while
 * messaging is on.
 */
internal class ConversationCache(
    private val repository: ArticleRepository,
    private val datastore: BeaconDatastore
) {
    suspend fun page(page: Int): BeaconConversationsApi = repository.fetchConversations(page)

    /**
     * True when messaging is off. It is read from the datastore on every call.
     */
    fun hideFab() = !datastore.messagingEnabled
}
