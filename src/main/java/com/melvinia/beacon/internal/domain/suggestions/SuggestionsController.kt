/*
 * Fetches the beacon config and builds the suggestion list from the host's overrides, or else from
 * the server's suggestions. It then derives the two link flags from the config's messaging
 * setting, the unread count and the contact form options.
 */
package com.melvinia.beacon.internal.domain.suggestions

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.conversations.impl.ArticleRepository
import com.melvinia.beacon.internal.core.model.BeaconArticleSuggestion
import com.melvinia.beacon.internal.core.model.BeaconSuggestionArticle
import com.melvinia.beacon.internal.store.SuggestionsState
import com.melvinia.beacon.model.SuggestedArticle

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
        // The host's overrides, in their order, take the place of the server's suggestions.
        val suggestions = datastore.suggestionArticles.map { override ->
            BeaconArticleSuggestion().apply {
                when (override) {
                    is SuggestedArticle.SuggestedArticleWithId -> repository.fetchArticle(override.id).let {
                        suggestion = BeaconSuggestionArticle(it.id, it.name, it.url, "")
                    }
                    is SuggestedArticle.SuggestedArticleWithUrl -> {
                        // A url override needs no fetch: the url and title come from the host, and
                        // the id and name stay empty.
                        type = "link"
                        suggestion = BeaconSuggestionArticle("", "", override.url, override.title)
                    }
                }
            }
        }.ifEmpty { repository.fetchSuggestedArticles() }
        val messaging = config.messagingEnabled
        return SuggestionsState.SuggestionsLoaded(
            suggestions = suggestions,
            showConversations = messaging && repository.fetchUnreadCount() > 0,
            showNavigation = messaging && datastore.contactFormOptions.showGetInTouch
        )
    }
}
