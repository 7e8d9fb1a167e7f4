/*
 * Shows a paged list of conversation previews driven by a view model: the activity dispatches
 * load, load-more and email-prompt actions to it and redraws through renderState whenever its
 * state LiveData emits. First creation and swipe-to-refresh both go through loadConversations,
 * which empties the adapter and resets the endless-scroll listener before asking for the first
 * page. The scroll listener asks for further pages, and renderState appends them, releases the
 * listener's loading flag and disables it once the state says nothing more can load. Empty and
 * email-error states hide the list and show the email prompt instead. Tapping a row opens that
 * conversation, while the action button opens the send-message screen.
 */
package com.melvinia.beacon.internal.domain.conversations

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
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
import com.melvinia.beacon.internal.common.widget.BeaconEmailPromptView
import com.melvinia.beacon.internal.common.widget.refreshlayout.DelegatedSwipeRefreshLayout
import com.melvinia.beacon.internal.common.widget.refreshlayout.ViewDelegate
import com.melvinia.beacon.internal.domain.conversation.BeaconConversationActivity
import com.melvinia.beacon.internal.domain.message.BeaconSendMessageActivity
import com.melvinia.beacon.internal.extensions.applyBeaconColor
import com.melvinia.beacon.internal.extensions.handleUpFromSecondary
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.hideKeyboard
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.model.BeaconConversationPreview
import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.ConversationsAction
import com.melvinia.beacon.internal.store.ConversationsViewState
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.ui.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named

internal class BeaconConversationsActivity : BeaconActivity() {

    /**
     * Resolved by Koin under the CONVERSATIONS qualifier, so it is the binding registered under
     * that name rather than an unqualified BeaconViewModel.
     */
    private val viewModel: BeaconViewModel by viewModel(named(BeaconQualifierKey.CONVERSATIONS.name))
    /**
     * These lazy views are looked up on first access, so nothing may read them before
     * setContentView runs in onCreate.
     */
    private val dataView: BeaconDataView by lazy { findViewById<BeaconDataView>(R.id.beacon_data_view) }
    private val emailPrompt: BeaconEmailPromptView by lazy { findViewById<BeaconEmailPromptView>(R.id.beacon_email_prompt) }
    private val refreshLayout: DelegatedSwipeRefreshLayout by lazy {
        findViewById<DelegatedSwipeRefreshLayout>(R.id.conversation_refresh_layout)
    }
    private val recyclerView: RecyclerView by lazy { findViewById<RecyclerView>(R.id.beacon_data_recycler_view) }
    private val messageFab: FloatingActionButton by lazy { findViewById<FloatingActionButton>(R.id.get_in_touch) }
    /**
     * Row clicks are routed to openConversation with the tapped preview.
     */
    private val conversationsAdapter: ConversationsAdapter by lazy {
        ConversationsAdapter({ message -> openConversation(message) }, colours, stringResolver)
    }
    /**
     * Assigned in onCreate; loadConversations and renderState both use it, which is why onCreate
     * wires the observer and the first load only after this is set.
     */
    private lateinit var moreItemsScrollListener: EndlessScrollListener


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_conversations)

        applyThemeWithBackNavigation()

        refreshLayout.apply {
            setOnRefreshListener { loadConversations() }
            // The refresh gesture starts only when the data view cannot scroll further up, so
            // pulling down mid-list scrolls the list instead of refreshing.
            setViewDelegate(object : ViewDelegate {
                override fun canChildScrollUp(): Boolean {
                    return dataView.canScrollUp()
                }
            })
            setColorSchemeColors(primaryColor)
        }

        dataView.showAdapter(conversationsAdapter)

        // The cast requires the layout to give this RecyclerView a LinearLayoutManager; any other
        // manager throws ClassCastException here.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        moreItemsScrollListener = object : EndlessScrollListener(layoutManager) {
            // The page number from the listener is passed unchanged to the view model.
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
                viewModel.dispatch(ConversationsAction.LoadMore(page))
            }
        }
        recyclerView.addOnScrollListener(moreItemsScrollListener)

        messageFab.apply {
            setOnClickListener { BeaconSendMessageActivity.launch(this@BeaconConversationsActivity) }
            applyBeaconColor(colours)
        }

        // This key must match the one launchAsRoot writes, or the home button stays visible.
        if (intent.getBooleanExtra("com.melvinia.beacon.uiSEND_MESSAGE_ACTIVITY_IS_ROOT_KEY", false)) {
            hideHomeButton()
        }

        // Null emissions are ignored; otherwise each state goes to renderState.
        viewModel.stateLiveData().observe(this, Observer {
            it?.let { state -> renderState(state) }
        })

        emailPrompt.setListener { action ->
            viewModel.dispatch(action)
        }

        // Only a fresh start triggers a load; after recreation the LiveData hands its latest state
        // to the new observer.
        if (savedInstanceState == null) {
            loadConversations()
        }
    }

    fun renderState(state: ViewState) {
        when (state) {
            is ConversationsViewState.Loaded -> {
                setupContent()
                refreshLayout.isRefreshing = false
                emailPrompt.hide()

                dataView.recyclerView.also { recycler ->
                    recycler.show()
                    // A full load replaces the list: the adapter is cleared before the new items
                    // are added, not appended to.
                    conversationsAdapter.clear()
                    // Once disabled, the listener stays off until loadConversations resets it.
                    if (!state.canLoadMore) moreItemsScrollListener.disable()

                    val padding = recycler.resources.getDimensionPixelSize(R.dimen.hs_beacon_material_spacing_big)
                    recycler.setPadding(padding, padding, padding, padding)
                    conversationsAdapter.addItems(state.conversations)
                }

                dataView.showList()

                // Scheduled after the items are added so the layout animation runs over the new
                // rows.
                recyclerView.scheduleLayoutAnimation()
                setFabHidden(state.hideFab)
            }

            is ConversationsViewState.LoadingMore -> {
                refreshLayout.isRefreshing = false
                dataView.showMessage(stringResolver.noConversationsTitle(), stringResolver.noConversationsMessage())
                setFabHidden(state.hideFab)
            }

            is ConversationsViewState.MoreLoaded -> {
                // Hiding the footer spinner and calling finishLoading lets the listener request
                // the next page on later scrolls.
                conversationsAdapter.hideLoading()
                moreItemsScrollListener.finishLoading()
                if (!state.canLoadMore) moreItemsScrollListener.disable()

                conversationsAdapter.addItems(state.conversations)
            }

            is ConversationsViewState.Empty -> {
                emailPrompt.show()
                dataView.hide()
            }

            is ConversationsViewState.Refreshing -> {
                // Reuses the Empty rendering, then overlays an error on the email prompt.
                renderState(ConversationsViewState.Empty)
                emailPrompt.showEmailInvalidError()
            }
            is ConversationsViewState.Error -> {
                renderState(ConversationsViewState.Empty)
                emailPrompt.showEmailMissingError()
            }

            is ViewState.LoadingState -> {
                // Skips the full-screen spinner when the pull-to-refresh indicator is already
                // showing.
                if (!refreshLayout.isRefreshing) dataView.showLoading()
                emailPrompt.hide()
            }

            is ViewState.ErrorState -> {
                // Existing items stay; only the loading footer and flag are cleared, so scrolling
                // can request the page again.
                conversationsAdapter.hideLoading()
                moreItemsScrollListener.finishLoading()
                Snackbar.make(recyclerView, getString(R.string.hs_beacon_error_loading_more), Snackbar.LENGTH_LONG).show()
            }

            is ViewState.ConversationsLoading -> conversationsAdapter.showLoading()

            is ViewState.ConversationsLoaded -> {
                refreshLayout.isRefreshing = false
                emailPrompt.hideKeyboard()
                emailPrompt.hide()
                // The retry action restarts from the first page via loadConversations.
                dataView.showError(state) { loadConversations() }
                messageFab.hide()
            }
        }
    }

    companion object Launcher {

        /**
         * The result arrives with BeaconActivity.getRequestCodeConversation().
         */
        fun launchForResult(activity: Activity) {
            activity.startActivityForResult(
                Intent(activity, BeaconConversationsActivity::class.java),
                BeaconActivity.getRequestCodeConversation()
            )
        }

        fun launch(context: Context) {
            context.startActivity(Intent(context, BeaconConversationsActivity::class.java))
        }

        /**
         * Marks the screen as root, which makes onCreate hide the home button.
         */
        fun launchAsRoot(context: Context) {
            val intent = Intent(context, BeaconConversationsActivity::class.java).apply {
                putExtra("com.melvinia.beacon.uiSEND_MESSAGE_ACTIVITY_IS_ROOT_KEY", true)
            }
            context.startActivity(intent)
        }

    }

    private fun loadConversations() {
        // Clearing and resetting before the dispatch restarts the listener's page count, so the
        // next LoadMore asks for the page after the first.
        conversationsAdapter.clear()
        moreItemsScrollListener.reset()

        viewModel.dispatch(ConversationsAction.Load)
    }

    private fun setFabHidden(hidden: Boolean) {
        if (hidden) {
            messageFab.hide()
        } else {
            messageFab.show()
        }
    }

    override fun setupContent() {
        title = stringResolver.conversationsTitle()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Reloads only for request code 100 with RESULT_OK, and does so before passing the result
        // to the superclass.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            loadConversations()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.hs_beacon_quit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // Detached here because the listener was added in onCreate and holds the layout manager.
        recyclerView.removeOnScrollListener(moreItemsScrollListener)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        // Both branches report the item as handled; any other item falls through to the
        // superclass.
        android.R.id.home -> { handleUpFromSecondary(); true }
        R.id.menu_close -> {
            finishWithResult()
            true
        }

        else -> super.onOptionsItemSelected(item)
    }

    private fun openConversation(conversation: BeaconConversationPreview) {
        BeaconConversationActivity.start(this, conversation)
    }
}
