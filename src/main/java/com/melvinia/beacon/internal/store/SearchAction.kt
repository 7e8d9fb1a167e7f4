/*
 * Actions and states of article search. Search starts a query and LoadMore asks for a further page
 * of the same query, while the states expose their private values only through accessor methods.
 */
package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.core.model.BeaconArticleSearch

internal sealed class SearchAction : StoreAction {
    data class Search(val query: String) : SearchAction()
    data class LoadMore(val query: String, val page: Int) : SearchAction()
}

/**
 * Search results; messageFabVisible tells whether the screen offers to send a message instead.
 */
internal sealed class SearchResultState : ViewState {
    data class ResultsLoaded(
        private val items: List<BeaconArticleSearch>,
        private val hasNext: Boolean,
        private val messagingEnabled: Boolean
    ) : SearchResultState() {
        fun results() = items
        fun hasMoreResults() = hasNext
        fun messageFabVisible() = messagingEnabled
    }

    /**
     * Carries no messaging flag; only ResultsLoaded and NoResults say whether the fab shows.
     */
    data class MoreResultsLoaded(
        private val items: List<BeaconArticleSearch>,
        private val hasNext: Boolean
    ) : SearchResultState() {
        fun results() = items
        fun hasMoreResults() = hasNext
    }

    data class NoResults(private val messagingEnabled: Boolean) : SearchResultState() {
        fun messageFabVisible() = messagingEnabled
    }
}
