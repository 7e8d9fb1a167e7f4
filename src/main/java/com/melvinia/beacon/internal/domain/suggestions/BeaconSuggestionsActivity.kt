/*
 * Runs the beacon's suggestions screen: a search box, a list of article or link suggestions, and a
 * footer that leads to previous conversations or to getting in touch. onCreate wires the views and
 * observes the suggestions view model's state stream. onStart either calls finishWithResult or
 * dispatches a suggestions request, and every state the model emits comes back through showState,
 * which rebuilds the list or navigates. Tapping a suggestion either dispatches an open-link
 * action, which the model answers with an OpenLink state, or starts the article screen for a
 * result. A message-sent result from that article screen then shows a confirmation snackbar here.
 */
package com.melvinia.beacon.internal.domain.suggestions

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import com.google.android.material.snackbar.Snackbar
import com.melvinia.beacon.di.BeaconQualifierKey
import com.melvinia.beacon.internal.common.BeaconActivity
import com.melvinia.beacon.internal.common.ExternalLinkHandler
import com.melvinia.beacon.internal.common.widget.BeaconLoadingView
import com.melvinia.beacon.internal.common.widget.BeaconMessageView
import com.melvinia.beacon.internal.core.model.BeaconArticleSuggestion
import com.melvinia.beacon.internal.domain.article.BeaconArticleActivity
import com.melvinia.beacon.internal.domain.conversations.BeaconConversationsActivity
import com.melvinia.beacon.internal.domain.search.BeaconSearchActivity
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.hideKeyboard
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.SuggestionsState
import com.melvinia.beacon.internal.store.ViewModelAction
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.message.NavHelper
import com.melvinia.beacon.ui.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named

internal class BeaconSuggestionsActivity : BeaconActivity() {

    /**
     * The view model is resolved under the SUGGESTIONS qualifier, so this screen receives the
     * BeaconViewModel registered for that key.
     */
    private val viewModel: BeaconViewModel by viewModel(
        named(BeaconQualifierKey.SUGGESTIONS.name)
    )

    private val navHelper: NavHelper by inject()
    private val externalLinkHandler: ExternalLinkHandler by inject()

    /**
     * These views are looked up lazily, so none may be touched before setContentView in onCreate
     * has run; the first access after that caches the view found.
     */
    private val searchView: EditText by lazy { findViewById<EditText>(R.id.search_view) }
    private val getInTouch: TextView by lazy { findViewById<TextView>(R.id.suggestion_get_in_touch) }
    private val previousMessages: TextView by lazy { findViewById<TextView>(R.id.suggestion_previous_messages) }
    private val messageView: BeaconMessageView by lazy { findViewById<BeaconMessageView>(R.id.beacon_suggestions_message_view) }
    private val loadingView: BeaconLoadingView by lazy { findViewById<BeaconLoadingView>(R.id.beacon_suggestions_loading_view) }
    private val content: ScrollView by lazy { findViewById<ScrollView>(R.id.beacon_suggestions_content_container) }
    private val suggestionHeaderLabel: TextView by lazy { findViewById<TextView>(R.id.suggestion_header_label) }
    /**
     * This and suggestionHeaderLabel look up the same id, so the header's text and its visibility
     * act on one view.
     */
    private val suggestionsListheader: TextView by lazy { findViewById<TextView>(R.id.suggestion_header_label) }
    private val suggestionsListContainer: LinearLayout by lazy { findViewById<LinearLayout>(R.id.beacon_suggestions_container) }
    private val footerContainerView: LinearLayout by lazy { findViewById<LinearLayout>(R.id.suggestion_footer_container) }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the listeners below, because wiring them is the first access to the
        // lazy view lookups.
        setContentView(R.layout.hs_beacon_activity_suggestions)
        applyThemeOnly()

        // Returning true consumes the editor action; returning false leaves it to the system's
        // default handling.
        searchView.setOnEditorActionListener { _, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    performSearch()
                    hideKeyboard(searchView)
                    true
                }
                // A hardware Enter key reaches here as IME_NULL with its key event, and is handled
                // the same as the keyboard's search action; its key-up searches no second time.
                EditorInfo.IME_NULL -> {
                    when (event.keyCode) {
                        KeyEvent.KEYCODE_ENTER -> {
                            if (event.action == KeyEvent.ACTION_DOWN) performSearch()
                            hideKeyboard(searchView)
                            true
                        }
                        else -> false
                    }
                }
                else -> false
            }
        }

        previousMessages.setOnClickListener {
            openConversations()
        }

        getInTouch.setOnClickListener {
            openNavigation()
        }

        // The observer is tied to this activity's lifecycle, so states are delivered only while it
        // is active; null values are skipped.
        viewModel.stateLiveData().observe(this, Observer {
            it?.let { showState(it) }
        })
    }

    /**
     * Texts come from stringResolver and are applied again on every SuggestionsLoaded state, not
     * only once at creation.
     */
    override fun setupContent() {
        title = stringResolver.suggestionsTitle()
        searchView.hint = stringResolver.searchHint()
        suggestionHeaderLabel.text = stringResolver.suggestionsHeader()
        getInTouch.text = stringResolver.getInTouch()
        previousMessages.text = stringResolver.previousMessages()
    }

    /**
     * The loaded, loading and conversations branches each decide which of content, loadingView and
     * messageView is visible; SendMessage and OpenLink leave visibility as it was.
     */
    fun showState(state: ViewState) {
        when (state) {
            is SuggestionsState.SuggestionsLoaded -> {
                setupContent()

                val currentSuggestions = state.suggestions

                if (currentSuggestions.isNotEmpty()) {
                    show(suggestionsListheader)
                    // Old rows are removed first, so a repeated load (onStart requests one each
                    // time) does not append duplicates.
                    suggestionsListContainer.removeAllViews()

                    currentSuggestions.forEach { item ->
                        val layoutRes = R.layout.hs_beacon_view_suggestion_item
                        val container = suggestionsListContainer

                        LayoutInflater.from(container.context)
                            .inflate(layoutRes, container, false)
                            .let { view ->
                                val suggestionLabel: TextView = view.findViewById(R.id.suggestion_item_label)
                                val suggestionIcon: AppCompatImageView = view.findViewById(R.id.suggestion_item_icon)

                                // A link suggestion is labelled with its text and a link icon; any
                                // other is labelled with its name and a document icon. For
                                // example, a link item whose text is Pricing becomes a row reading
                                // Pricing with the link icon.
                                val suggestionIconRes = when {
                                    item.isLink -> {
                                        suggestionLabel.text = item.suggestion.text

                                        R.drawable.hs_beacon_ic_suggestion_link
                                    }
                                    else -> {
                                        suggestionLabel.text = item.suggestion.name

                                        R.drawable.hs_beacon_ic_suggestion_doc
                                    }
                                }

                                suggestionIcon.setImageResource(suggestionIconRes)

                                // Each row's listener captures its own item, so a tap opens that
                                // row's suggestion.
                                view.setOnClickListener { openSuggestion(item) }
                                container.addView(view)
                            }
                    }

                    show(suggestionsListContainer)
                } else {
                    // With no suggestions, both header and list are hidden, while the footer logic
                    // below still runs.
                    hide(suggestionsListheader)
                    hide(suggestionsListContainer)
                }

                when {
                    // The footer shows if either entry is wanted. For example, showConversations
                    // true and showNavigation false shows the footer with only the
                    // previous-messages entry.
                    state.showConversations || state.showNavigation -> {
                        show(footerContainerView)

                        when {
                            state.showConversations -> show(previousMessages)
                            else -> hide(previousMessages)
                        }

                        when {
                            state.showNavigation -> show(getInTouch)
                            else -> hide(getInTouch)
                        }
                    }
                    else -> hide(footerContainerView)
                }

                show(content)
                hide(messageView)
                hide(loadingView)

                Unit
            }
            is SuggestionsState.SendMessage -> {
                // finish removes this screen, so going back from the send-message flow does not
                // return here.
                navHelper.startSendMessage(this)
                finish()

                Unit
            }
            is SuggestionsState.OpenLink -> {
                // Links open only when the view model answers an OpenLink dispatch from
                // openSuggestion with this state.
                externalLinkHandler.openLink(state.url)

                Unit
            }
            is ViewState.LoadingState -> {
                show(loadingView)

                hide(messageView)
                hide(content)

                Unit
            }
            is ViewState.ConversationsLoaded -> {
                // This branch presents the state through the message view's error display, with a
                // retry that dispatches RequestSuggestions again.
                messageView.showError(state) { requestSuggestions() }

                hide(content)
                hide(loadingView)

                Unit
            }
        }
    }

    fun openConversations() {
        BeaconConversationsActivity.launch(this)
    }

    fun openNavigation() {
        navHelper.open(this)
    }

    /**
     * An empty query starts nothing; a query of only spaces is not empty and does start a search.
     */
    fun performSearch() {
        val currentQuery = searchView.text.toString()

        if (currentQuery.isNotEmpty()) {
            startActivity(
                BeaconSearchActivity.createIntent(
                    context = this,
                    query = currentQuery
                )
            )
        }
    }

    override fun onActivityResult(requestCode: Int, responseCode: Int, data: Intent?) {
        when {
            // Only a message-sent result from the article screen started in openSuggestion is
            // handled here; every other result goes to the superclass.
            requestCode == requestCodeArticle && responseCode == resultCodeMessageSent -> {
                // The snackbar is attached to the search view, so it appears within this screen's
                // layout.
                Snackbar.make(searchView, stringResolver.messageSentConfirmation(), Snackbar.LENGTH_LONG).show()
            }
            else -> {
                super.onActivityResult(requestCode, responseCode, data)
            }
        }
    }

    private fun requestSuggestions() {
        viewModel.dispatch(ViewModelAction.RequestSuggestions)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The superclass's return value still decides whether the inflated quit menu is shown.
        menuInflater.inflate(R.menu.hs_beacon_quit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_close -> {
                finishWithResult()
                true
            }
            android.R.id.home -> {
                // The toolbar's up arrow behaves the same as the back button.
                super.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()

        when {
            // The check runs on every start, so suggestions are requested again after returning
            // from the article or search screens.
            navHelper.checkUnidentified() -> finishWithResult()
            else -> requestSuggestions()
        }
    }

    fun openSuggestion(item: BeaconArticleSuggestion) {
        when {
            item.isLink -> {
                // The URL is not opened here; the view model replies with an OpenLink state that
                // showState handles.
                viewModel.dispatch(ViewModelAction.OpenLink(item.suggestion.url))
            }
            else -> {
                val intent = BeaconArticleActivity.createIntent(baseContext, item.suggestion)
                // requestCodeArticle lets onActivityResult recognise this result;
                // overridePendingTransition(0, 0) turns off the transition animation.
                startActivityForResult(intent, requestCodeArticle)
                overridePendingTransition(0, 0)
            }
        }
    }

    companion object Launcher {

        fun start(context: Context) {
            // The intent carries no extras; the screen loads its data through the view model once
            // started.
            val intent = Intent(context, BeaconSuggestionsActivity::class.java)

            context.startActivity(intent)
        }
    }
}
