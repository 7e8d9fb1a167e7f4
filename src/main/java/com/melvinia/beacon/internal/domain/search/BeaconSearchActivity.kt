/*
 * Runs article search and shows its results. A submitted query is kept in searchQuery and
 * dispatched by runSearch to the injected view model. The view model's LiveData states come back
 * through renderState, which fills the results adapter and switches the data view between list,
 * loading, message and error displays. Scrolling near the list end lets LoadMoreScrollListener
 * request further pages for the same query, and those pages are appended. A query passed as an
 * intent extra runs on resume while no query is set, and the query and loaded articles are saved
 * and restored without a new request.
 */
package com.melvinia.beacon.internal.domain.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.melvinia.beacon.di.BeaconQualifierKey
import com.melvinia.beacon.internal.common.BeaconActivity
import com.melvinia.beacon.internal.common.scroll.EndlessScrollListener
import com.melvinia.beacon.internal.common.widget.BeaconDataView
import com.melvinia.beacon.internal.common.widget.ClearableEditText
import com.melvinia.beacon.internal.core.model.BeaconArticleSearch
import com.melvinia.beacon.internal.domain.article.BeaconArticleActivity
import com.melvinia.beacon.internal.extensions.applyBeaconColor
import com.melvinia.beacon.internal.extensions.handleUpFromSecondary
import com.melvinia.beacon.internal.extensions.setTextAndSelect
import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.SearchAction
import com.melvinia.beacon.internal.store.SearchResultState
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.ui.R
import org.koin.android.ext.android.inject
import org.koin.core.qualifier.named

internal class BeaconSearchActivity : BeaconActivity() {

    /**
     * Views are looked up on first use, so nothing may touch them before setContentView in
     * onCreate.
     */
    private val dataView: BeaconDataView
            by lazy { findViewById<BeaconDataView>(R.id.beacon_data_view) }
    private val searchView: ClearableEditText
            by lazy { findViewById<ClearableEditText>(R.id.search_view) }
    private val messageFab: FloatingActionButton
            by lazy { findViewById<FloatingActionButton>(R.id.get_in_touch) }
    private val recyclerView: RecyclerView
            by lazy { findViewById<RecyclerView>(R.id.beacon_data_recycler_view) }

    /**
     * Shared with LoadMoreScrollListener; the SEARCH qualifier picks the search binding of the
     * view model from Koin.
     */
    internal val viewModel: BeaconViewModel by inject(named(BeaconQualifierKey.SEARCH.name))

    /**
     * Tapping an item opens that article in BeaconArticleActivity.
     */
    private val resultsAdapter by lazy {
        SearchResultsAdapter({ startArticleActivity(it) }, colours) }

    /**
     * The last submitted query, not the live field text: set by the editor listener, onResume and
     * restore, and read by runSearch and page loads, so editing the field without submitting
     * changes no request.
     */
    internal var searchQuery: String = ""
    /**
     * Assigned in onCreate; runSearch, renderState and onDestroy all use it, so none of them may
     * run earlier.
     */
    private lateinit var moreItemsScrollListener: EndlessScrollListener

    private fun startArticleActivity(article: BeaconArticleSearch) {
        // The article request code lets onActivityResult recognise an article screen that failed
        // to load.
        startActivityForResult(
            BeaconArticleActivity.createIntent(baseContext, article),
            BeaconActivity.requestCodeArticle
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_search)
        applyThemeWithBackNavigation()

        // Bound to this activity's lifecycle, so states arrive only while it is started; null
        // states are skipped.
        viewModel.stateLiveData().observe(this,
            Observer { state ->
                state?.run {
                    renderState(this)
                }
            })
        searchView.setOnEditorActionListener(SearchEditorActionListener(this))
        messageFab.setOnClickListener(SearchMessageClickListener(this))

        messageFab.applyBeaconColor(colours)
        dataView.showAdapter(resultsAdapter)
        (recyclerView.layoutManager as LinearLayoutManager).let { layoutManager ->
            moreItemsScrollListener = LoadMoreScrollListener(this, layoutManager)
            // The layout must give the recycler a LinearLayoutManager or the cast throws; the
            // listener pages with that manager.
            recyclerView.addOnScrollListener(moreItemsScrollListener)
        }
    }

    override fun onResume() {
        super.onResume()
        val intent: Intent = this.intent
        // The extra runs only while no query is set. Once one is set by this path, by a submit, or
        // by onRestoreInstanceState (which runs before onResume), later resumes leave the results
        // alone.
        if (searchQuery.isEmpty()) {
            val extra: String? =
                intent.getStringExtra(SearchEditorActionListener.BEACON_SEARCH_TERM)
            if (!extra.isNullOrEmpty()) {
                searchView.setTextAndSelect(extra!!)
                searchQuery = extra
                runSearch()
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        savedInstanceState?.let {
            val articles: ArrayList<BeaconArticleSearch>? =
                it.getParcelableArrayList<BeaconArticleSearch>(RESTORE_INSTANCE_STATE_ARTICLES_LIST)
            // A missing key yields an empty string, which leaves onResume free to run the intent's
            // term again.
            searchQuery = it.getString(RESTORE_INSTANCE_STATE_STRING_QUERY) ?: ""
            articles?.run {
                // Cleared first so the restored list replaces the adapter's contents instead of
                // adding to them.
                resultsAdapter.clear()
                resultsAdapter.addItems(this)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an article screen reporting an error is handled here, with a snackbar; every other
        // result goes to the base class.
        if (requestCode == BeaconActivity.requestCodeArticle && resultCode == BeaconActivity.resultCodeError) {
            Snackbar.make(
                searchView,
                stringResolver.articleLoadError(), Snackbar.LENGTH_LONG
            )
                .show()
        } else
            super.onActivityResult(requestCode, resultCode, data)
    }

    internal fun renderState(state: ViewState) {
        when (state) {
            is SearchResultState.ResultsLoaded -> {
                setupContent()
                // Paging is turned off when no more pages exist. Items append to the list that
                // runSearch already emptied, so a new search shows only its own results.
                if (!state.hasMoreResults()) moreItemsScrollListener.disable()
                resultsAdapter.addItems(state.results())
                recyclerView.scheduleLayoutAnimation()
                dataView.showList()
                setMessageFabVisible(state.messageFabVisible())
            }
            is SearchResultState.MoreResultsLoaded -> {
                // A page arrived: remove the loading row, let the listener trigger the next page,
                // and turn paging off if hasMoreResults is false.
                resultsAdapter.hideLoading()
                moreItemsScrollListener.finishLoading()
                if (!state.hasMoreResults()) moreItemsScrollListener.disable()
                resultsAdapter.addItems(state.results())
            }
            is SearchResultState.NoResults -> {
                val shouldShowSendMessageOption = state.messageFabVisible()
                // With the message button shown, the body adds the prompt and action text;
                // otherwise only the no-results body is used.
                val messageBody = stringResolver.noResultsBody() +
                    " " +
                    if (shouldShowSendMessageOption) {
                        " ${stringResolver.sendMessagePrompt()} ${stringResolver.sendMessageAction()}"
                    } else {
                        ""
                    }
                dataView.showMessage(
                    stringResolver.noResultsTitle(),
                    messageBody
                )
                setMessageFabVisible(shouldShowSendMessageOption)
            }
            is ViewState.ConversationsLoading -> {
                // A loading row inside the list for a further page, unlike LoadingState, which
                // puts the whole data view into its loading display.
                resultsAdapter.showLoading()
            }
            is ViewState.ErrorState -> {
                // The loaded list stays; only the loading row and the listener's loading state are
                // cleared, and a snackbar reports the failed page.
                resultsAdapter.hideLoading()
                moreItemsScrollListener.finishLoading()

                Snackbar.make(
                    recyclerView,
                    stringResolver.loadMoreError(), Snackbar.LENGTH_LONG
                )
                    .show()
            }
            is ViewState.LoadingState -> dataView.showLoading()
            is ViewState.ConversationsLoaded -> {
                // Shows the data view's error display with a retry that reruns the current query,
                // and hides the message button.
                dataView.showError(state, SearchRetryAction(this))
                messageFab.hide()
            }
        }
    }

    private fun setMessageFabVisible(visible: Boolean) {
        if (visible) {
            messageFab.show()
        } else {
            messageFab.hide()
        }
    }

    internal fun searchField(): ClearableEditText = searchView

    internal fun runSearch() {
        // An empty query dispatches nothing. Resetting the listener and clearing the adapter
        // before dispatch restarts paging and lets ResultsLoaded append to an empty list.
        if (searchQuery.isNotEmpty()) {
            searchView.setTextAndSelect(searchQuery)
            moreItemsScrollListener.reset()
            resultsAdapter.clear()
            viewModel.dispatch(SearchAction.Search(searchQuery))
        }
    }

    override fun setupContent() {
        title = stringResolver.searchTitle()
        searchView.hint = stringResolver.searchHint()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.hs_beacon_quit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // The listener holds this activity, so it is detached from the recycler here.
        recyclerView.removeOnScrollListener(moreItemsScrollListener)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                this.handleUpFromSecondary()
                return true
            }
            R.id.menu_close -> {
                this.finishWithResult()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the current items and query under the keys that onRestoreInstanceState reads.
        outState?.let {
            it.putParcelableArrayList(
                RESTORE_INSTANCE_STATE_ARTICLES_LIST,
                resultsAdapter.getItems(
                ) as ArrayList<out Parcelable>
            )
        }
        outState?.putString(RESTORE_INSTANCE_STATE_STRING_QUERY, searchQuery)
        super.onSaveInstanceState(outState)
    }

    companion object {
        /**
         * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState.
         */
        private const val RESTORE_INSTANCE_STATE_ARTICLES_LIST =
            "com.melvinia.beacon.SAVE_ARTICLES_LIST"
        private const val RESTORE_INSTANCE_STATE_STRING_QUERY =
            "com.melvinia.beacon.SAVE_STRING_QUERY"

        /**
         * Carries the query under the key onResume reads; FLAG_ACTIVITY_CLEAR_TOP closes
         * activities above an existing instance of this screen in the task.
         */
        internal fun createIntent(context: Context, query: String): Intent {
            val intent = Intent(context, BeaconSearchActivity::class.java)
            intent.run {
                putExtra(SearchEditorActionListener.BEACON_SEARCH_TERM, query)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                return this
            }
        }
    }
}
