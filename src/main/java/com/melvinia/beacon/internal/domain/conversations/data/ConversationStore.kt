/*
 * Builds the conversations list state from the first page, and from each later page while
 * scrolling, through ConversationCache.
 */
package com.melvinia.beacon.internal.domain.conversations.data

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.store.ConversationsViewState

/**
 * The conversations list's states: the email prompt (Empty) while a visitor has given no email,
 * "no conversations" (LoadingMore) for an empty list, else the pages.
 */
internal class ConversationStore(
    private val datastore: BeaconDatastore,
    private val cache: ConversationCache
) {
    suspend fun loadConversations(): ConversationsViewState {
        // This check runs before any fetch, so a visitor without an email makes no network call.
        // Only an empty string counts here; a blank one does not.
        if (datastore.isVisitor && datastore.email.isEmpty()) {
            return ConversationsViewState.Empty
        }
        val firstPage = cache.page(1)
        return if (firstPage.items.isEmpty()) {
            ConversationsViewState.LoadingMore(cache.hideFab())
        } else {
            ConversationsViewState.Loaded(firstPage.items, firstPage.paging.hasMore(), cache.hideFab())
        }
    }

    /**
     * This has no email check and returns MoreLoaded even when the page has no items. The page's
     * paging.hasMore tells the list whether to ask again.
     */
    suspend fun loadMoreConversations(page: Int): ConversationsViewState {
        val nextPage = cache.page(page)
        return ConversationsViewState.MoreLoaded(nextPage.items, nextPage.paging.hasMore())
    }
}
