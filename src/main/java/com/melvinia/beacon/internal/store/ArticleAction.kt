/*
 * Article screen actions and the view states that answer them. The actions load by slug, follow a
 * link or close the newest article; the states give the history, an external link, an error or not
 * found.
 */
package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.core.model.BeaconArticle

internal sealed class ArticleAction : StoreAction {
    data class ArticleLoadRequest(val slug: String) : ArticleAction()

    /**
     * A link tapped in an article; links maps the urls of linked articles to their ids.
     */
    data class ArticleLinkAction(val key: String, val links: Map<String, String?>?) : ArticleAction()

    /**
     * The newest article was closed.
     */
    object ClearRequest : ArticleAction()
}

internal sealed class ArticleViewState : ViewState {
    /**
     * The articles opened so far, newest last.
     */
    data class ArticleHistoryState(val articles: List<BeaconArticle>) : ArticleViewState()

    /**
     * A link that is not an article: it opens outside.
     */
    data class ArticleLoadingRequested(val link: String) : ArticleViewState()
    data class ArticleLoadError(val throwable: Throwable) : ArticleViewState()
    /**
     * A class rather than an object, so each instance is distinct and equals compares identity.
     */
    class ArticleNotFoundState : ArticleViewState()
}
