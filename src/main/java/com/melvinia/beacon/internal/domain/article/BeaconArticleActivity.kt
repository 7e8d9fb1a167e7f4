package com.melvinia.beacon.internal.domain.article

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.google.android.material.snackbar.Snackbar
import com.melvinia.beacon.di.BeaconQualifierKey
import com.melvinia.beacon.internal.common.BeaconActivity
import com.melvinia.beacon.internal.common.ExternalLinkHandler
import com.melvinia.beacon.internal.common.widget.BeaconLoadingView
import com.melvinia.beacon.internal.common.widget.stack.CardStackView
import com.melvinia.beacon.internal.core.model.BeaconArticle
import com.melvinia.beacon.internal.core.model.BeaconArticleSearch
import com.melvinia.beacon.internal.core.model.BeaconSuggestionArticle
import com.melvinia.beacon.internal.extensions.finishWithResult
import com.melvinia.beacon.internal.extensions.handleUpFromSecondary
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.isMoreThanOne
import com.melvinia.beacon.internal.extensions.isZero
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.store.ArticleAction
import com.melvinia.beacon.internal.store.ArticleViewState
import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.ui.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named

/**
 * Configurable and actionable view for an instance of [BeaconArticle]
 * This state is represented by [ArticleViewState.ArticleHistoryState]
 *
 * The view is displayed in a [CardStackView] and dispatches any [ArticleAction] events back to the view model
 */
internal class BeaconArticleActivity : BeaconActivity() {

    companion object Launcher {

        /**
         * Key for the article id extra; both createIntent overloads write it and onCreate reads
         * it.
         */
        private var articleIdExtra = "com.melvinia.beacon.ARTICLE_ID"

        /**
         * Only the id travels in the intent; the article itself is loaded through the view model.
         */
        fun createIntent(context: Context, article: BeaconArticleSearch): Intent =
            Intent(context, BeaconArticleActivity::class.java).also { intent ->
                intent.putExtra(articleIdExtra, article.id)
            }

        fun createIntent(context: Context, article: BeaconSuggestionArticle): Intent =
            Intent(context, BeaconArticleActivity::class.java).also { intent ->
                intent.putExtra(articleIdExtra, article.id)
            }
    }

    /**
     * Resolved by the ARTICLE qualifier, so this screen gets the article-specific view model.
     */
    private val viewModel: BeaconViewModel
            by viewModel(named(BeaconQualifierKey.ARTICLE.name))

    private val externalLinkHandler: ExternalLinkHandler by inject()

    /**
     * Lazy because view lookups only work after setContentView has run in onCreate.
     */
    private val articleStack: CardStackView by lazy {
        findViewById<CardStackView>(R.id.article_card_stack_view)
    }

    private val loading: BeaconLoadingView by lazy {
        findViewById<BeaconLoadingView>(R.id.article_loading_view)
    }

    private lateinit var articleAdapter: ArticleAdapter

    override fun setupContent() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_article)

        // LiveData delivers only once this activity is started, which is after articleAdapter is
        // assigned below.
        viewModel.stateLiveData().observe(this, Observer { viewState ->
            viewState?.also { renderState(it) }
        })

        // Removing a card first clears any pending request. Emptying the stack closes the screen.
        articleAdapter = ArticleAdapter(
            context = this,
            onRemoveArticle = { position: Int ->
                viewModel.dispatch(ArticleAction.ClearRequest)
                articleAdapter.removeArticle(position)

                if (articleAdapter.isEmpty()) {
                    // Called when the last card is gone, so this finishes the activity.
                    tintNavigationIcon()
                }
            },
            onOpenLinkedArticle = { articleLink ->
                viewModel.dispatch(
                    ArticleAction.ArticleLinkAction(
                        key = articleLink,
                        links = articleAdapter.currentArticle().linkedArticleIds
                    )
                )
            },
            onLoadArticle = { articleId -> loadArticle(articleId) },
            stringResolver = stringResolver,
            colours = colours
        )

        articleStack.setAdapter(articleAdapter)

        // If no saved state, and the activity is created the initial way,
        // we want to attempt to load the article intent extra
        if (savedInstanceState == null) {
            // Only on first creation. After recreation, the observed history state repopulates the
            // empty adapter.
            loadArticle(intent.getStringExtra(articleIdExtra).orEmpty())
        }
    }

    fun renderState(viewState: ViewState) {
        when (viewState) {
            is ViewState.LoadingState -> {
                loading.show()
            }
            is ArticleViewState.ArticleHistoryState -> {
                val articleHistory = viewState.articles

                // render past backstacked articles
                // NB this will be only on the first article dispatch
                if (articleAdapter.count.isZero() && articleHistory.size.isMoreThanOne()) {
                    // With history [A, B, C], this subset is [A, B] and is added as [B, A]. C is
                    // added separately below.
                    val subset = articleHistory.subList(0, articleHistory.lastIndex)
                    articleAdapter.addAll(subset.reversed())
                }

                // Add the current (most recent) article
                loading.hide()
                articleStack.show()

                // The last history entry is the newest article; it is added on every history
                // state.
                articleAdapter.addArticle(articleHistory.last())
            }
            is ArticleViewState.ArticleLoadingRequested -> {
                externalLinkHandler.openLink(viewState.link)
            }
            is ArticleViewState.ArticleLoadError -> {
                loading.hide()
                // With no card to fall back on, the screen closes with a result. Otherwise a
                // snackbar is shown and the current card stays.
                if (articleAdapter.isEmpty()) {
                    val intent = BeaconActivity.createIntentWithResult()
                    finishWithResult(intent)
                } else {
                    val snackbar = Snackbar.make(
                        articleStack,
                        stringResolver.articleLoadErrorMessage(),
                        Snackbar.LENGTH_LONG
                    )
                    snackbar.show()
                }
            }
            is ArticleViewState.ArticleNotFoundState -> {
                loading.hide()
                // Anchored to the content root, because the card stack may never have been shown.
                val layout = window.decorView.findViewById(android.R.id.content) as ViewGroup
                val snackbar = Snackbar.make(
                    layout,
                    stringResolver.articleNotFoundMessage(),
                    Snackbar.LENGTH_LONG
                )
                snackbar.show()
                val handler = Handler()
                // Finishing waits 2000 ms so the snackbar can be seen first.
                handler.postDelayed({
                    val intent = BeaconActivity.createIntentWithResult()
                    finishWithResult(intent)
                }, 2000)
            }
        }
    }

    fun loadArticle(articleId: String) {
        viewModel.dispatch(ArticleAction.ArticleLoadRequest(articleId))
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.hs_beacon_quit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                handleUpFromSecondary()
                true
            }

            R.id.menu_close -> {
                finishWithResult()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Finishes with both transition animations set to 0, so no exit animation plays.
     */
    fun tintNavigationIcon() {
        finish()
        overridePendingTransition(0, 0)
    }
}
