/*
 * Middleware that turns search actions into store states. Each action starts a coroutine on the UI
 * context, runs the repository search on the IO context, then dispatches a result state. A Search
 * action fetches the first page, records a search event, reads the messaging flag from config, and
 * then picks between an empty-results state and a results state. A LoadMore action fetches the
 * requested page and dispatches only that page's items along with whether more remain. An
 * exception thrown inside either coroutine is dispatched as a state that carries it.
 */
package com.melvinia.beacon.internal.domain.search

import com.melvinia.beacon.data.analytics.tracking.AnalyticsTracker
import com.melvinia.beacon.conversations.impl.ArticleRepository
import com.melvinia.beacon.internal.model.TimelineEvent
import com.melvinia.beacon.internal.store.BaseMiddleware
import com.melvinia.beacon.internal.store.SearchAction
import com.melvinia.beacon.internal.store.SearchResultState
import com.melvinia.beacon.internal.store.StoreAction
import com.melvinia.beacon.internal.store.ViewState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

internal class SearchInteractor(
    private val repository: ArticleRepository,
    private val tracker: AnalyticsTracker,
    private val uiContext: CoroutineContext = Dispatchers.Main,
    private val ioContext: CoroutineContext = Dispatchers.IO
) : BaseMiddleware() {

    /**
     * Returns at once, and results arrive later through dispatch from the launched coroutine
     * rather than through this call.
     */
    override fun reduce(
        action: StoreAction,
        previousState: ViewState
    ) {
        // There is no else branch, so any other action passes through without effect here.
        when (action) {
            is SearchAction.Search -> {
                val query = action.query
                GlobalScope.launch(uiContext) {
                    try {
                        dispatch(ViewState.LoadingState)

                        // A new query always starts from the first page
                        val searchResult = withContext(ioContext) { repository.searchArticles(query, 1) }
                        // This runs only after the fetch returns, so a search that throws is never
                        // tracked.
                        tracker.track(TimelineEvent.Search(query = query))
                        val messagingEnabled = repository.fetchConfig().messagingEnabled

                        if (searchResult.items.isEmpty()) {
                            dispatch(SearchResultState.NoResults(messagingEnabled))
                        } else {
                            val articles = searchResult.items
                            val hasNextPage = searchResult.paging.hasMore()
                            dispatch(SearchResultState.ResultsLoaded(articles, hasNextPage, messagingEnabled))
                        }
                    } catch (exception: Exception) {
                        dispatch(ViewState.ConversationsLoaded(exception))
                    }
                }
            }
            is SearchAction.LoadMore -> {
                val query = action.query
                // The page comes from the action, so the caller decides which page follows; this
                // class keeps no paging state of its own.
                val nextPage = action.page
                GlobalScope.launch(uiContext) {
                    try {
                        dispatch(ViewState.ConversationsLoading)
                        val searchResult = withContext(ioContext) { repository.searchArticles(query, nextPage) }
                        dispatch(
                            SearchResultState.MoreResultsLoaded(
                                searchResult.items,
                                searchResult.paging.hasMore()
                            )
                        )
                    } catch (exception: Exception) {
                        dispatch(ViewState.ErrorState(exception))
                    }
                }
            }
        }
    }
}
