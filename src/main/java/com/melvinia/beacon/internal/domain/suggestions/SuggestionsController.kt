package com.melvinia.beacon.internal.domain.suggestions

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.conversations.impl.ArticleRepository
import com.melvinia.beacon.internal.store.SuggestionsState

/**
 * The suggestions screen's content: the beacon's suggested articles and links, the "previous
 * messages" link when the customer has conversations, and "get in touch" when the contact form
 * offers it. Both links need messaging.
 */
internal class SuggestionsController(
    private val repository: ArticleRepository,
    private val datastore: BeaconDatastore
) {

    suspend fun loadSuggestions(): SuggestionsState {
        val config = repository.fetchConfig()
        val suggestions = repository.fetchSuggestedArticles()
        val messaging = config.messagingEnabled
        return SuggestionsState.SuggestionsLoaded(
            suggestions = suggestions,
            showConversations = messaging && repository.fetchUnreadCount() > 0,
            showNavigation = messaging && datastore.contactFormOptions.showGetInTouch
        )
    }
}
