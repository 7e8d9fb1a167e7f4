/*
 * Turns article store actions into view states. A load request fetches the article off the main
 * thread, records an analytics event and appends the article to a history list; a clear request
 * removes the newest entry. Link actions are resolved to slugs through a supplied map, or handed
 * back as a loading request when the key is unknown. Every outcome reaches the UI through
 * dispatch.
 */
package com.melvinia.beacon.internal.domain.article

import com.melvinia.beacon.data.analytics.tracking.AnalyticsTracker
import com.melvinia.beacon.conversations.impl.ArticleRepository
import com.melvinia.beacon.internal.core.model.BeaconArticle
import com.melvinia.beacon.internal.extensions.is404
import com.melvinia.beacon.internal.model.TimelineEvent
import com.melvinia.beacon.internal.store.ArticleAction
import com.melvinia.beacon.internal.store.ArticleViewState
import com.melvinia.beacon.internal.store.BaseMiddleware
import com.melvinia.beacon.internal.store.StoreAction
import com.melvinia.beacon.internal.store.ViewState
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Both coroutine contexts can be replaced. By default, dispatches run on Main and the fetch runs
 * on IO.
 */
internal class ArticleMiddleware(
    private val repository: ArticleRepository,
    private val tracker: AnalyticsTracker,
    private val uiContext: CoroutineContext = Dispatchers.Main,
    private val ioContext: CoroutineContext = Dispatchers.IO
) : BaseMiddleware() {

    /**
     * Navigation history, oldest first. Each successful load appends an entry and each
     * ClearRequest removes the last one.
     */
    private val articles = ArrayList<BeaconArticle>()

    override fun reduce(action: StoreAction, previousState: ViewState) {
        when (action) {
            is ArticleAction.ArticleLoadRequest -> {
                loadArticle(action)
            }
            is ArticleAction.ArticleLinkAction -> {
                // A key mapped to a non-null slug loads that article. A key missing from the map,
                // or a null map, is dispatched as ArticleLoadingRequested instead.
                if (action.links?.containsKey(action.key) == true) {
                    action.links?.get(action.key)?.let {
                        loadArticle(ArticleAction.ArticleLoadRequest(it))
                        return
                    }
                } else {
                    dispatch(ArticleViewState.ArticleLoadingRequested(action.key))
                }
            }
            is ArticleAction.ClearRequest -> {
                articles.removeAt(articles.lastIndex)
            }
            else -> dispatch(ViewState.IdleState)
        }
    }

    private fun loadArticle(articleLoadRequest: ArticleAction.ArticleLoadRequest) {
        GlobalScope.launch(uiContext) {
            try {
                dispatch(ViewState.LoadingState)

                val article = withContext(ioContext) {
                    repository.fetchArticle(articleLoadRequest.slug)
                }

                tracker.track(
                    TimelineEvent.ArticleViewed(
                        title = article.name
                    )
                )

                articles.run {
                    add(article)
                    dispatch(ArticleViewState.ArticleHistoryState(this))
                }
            } catch (t: Throwable) {
                if (t is HttpException && t.is404()) {
                    dispatch(ArticleViewState.ArticleNotFoundState())
                } else {
                    dispatch(ArticleViewState.ArticleLoadError(t))
                }
            }
        }
    }
}
