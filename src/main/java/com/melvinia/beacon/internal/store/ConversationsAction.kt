/*
 * Actions and states for the paged conversations list. Load asks for the first page and LoadMore
 * for a given page, while Loaded and MoreLoaded carry a page and whether another follows.
 */
package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.model.BeaconConversationPreview

internal sealed class ConversationsAction : StoreAction {
    object Load : ConversationsAction()
    data class LoadMore(val page: Int) : ConversationsAction()
}

/**
 * The conversations list: a page of conversations, or why there is none to show.
 */
internal sealed class ConversationsViewState : ViewState {
    data class Loaded(
        val conversations: List<BeaconConversationPreview>,
        val canLoadMore: Boolean,
        val hideFab: Boolean
    ) : ConversationsViewState()

    /**
     * Carries hideFab, as Loaded does, so the button's visibility is known while a page loads.
     */
    data class LoadingMore(val hideFab: Boolean) : ConversationsViewState()
    data class MoreLoaded(val conversations: List<BeaconConversationPreview>, val canLoadMore: Boolean) :
        ConversationsViewState()

    object Empty : ConversationsViewState()
    object Refreshing : ConversationsViewState()
    object Error : ConversationsViewState()
}
