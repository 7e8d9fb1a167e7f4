/*
 * Loads the beacon configuration when first created, then forwards the user to whichever screen
 * the resulting state names and closes itself. `loadConfig` reads the optional signature and
 * screen-selector extras from the intent and dispatches either a `GetSecureBeacon` or a
 * `GetBeacon` request to the view model. `handleState` reacts to each published state. Destination
 * states start another activity and finish with no animation. `ArticlesScreen` and
 * `ConversationsLoaded` keep this activity open to show an error. The `Launcher` companion builds
 * the intents whose extras decide which request `loadConfig` sends.
 */
package com.melvinia.beacon.internal.domain.config

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.Observer
import com.melvinia.beacon.di.BeaconQualifierKey
import com.melvinia.beacon.message.NavHelper
import com.melvinia.beacon.internal.common.widget.BeaconLoadingView
import com.melvinia.beacon.internal.common.widget.BeaconMessageView
import com.melvinia.beacon.internal.core.model.BeaconScreenSelector
import com.melvinia.beacon.internal.core.model.BeaconSuggestionArticle
import com.melvinia.beacon.internal.domain.article.BeaconArticleActivity
import com.melvinia.beacon.internal.domain.conversations.BeaconConversationsActivity
import com.melvinia.beacon.internal.domain.search.BeaconSearchActivity
import com.melvinia.beacon.internal.domain.suggestions.BeaconSuggestionsActivity
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.store.BeaconRequest
import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.ScreenAction
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.ui.BeaconActivity
import com.melvinia.beacon.ui.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named

class BeaconConfigActivity : com.melvinia.beacon.internal.common.BeaconActivity() {
  /**
   * The view model is resolved under the CONFIG qualifier name; it receives the requests built in
   * `loadConfig` and publishes the states that `handleState` consumes.
   */
  private val viewModel: BeaconViewModel by viewModel(named(BeaconQualifierKey.CONFIG.name))
  private val navHelper: NavHelper by inject()
  /**
   * These are lazy so that `findViewById` runs only on first use, after `setContentView` in
   * `onCreate` has inflated the layout.
   */
  private val errorView by lazy { findViewById<BeaconMessageView>(R.id.beacon_config_error_view) }
  private val loadingView by lazy { findViewById<BeaconLoadingView>(R.id.beacon_config_loading_view) }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.hs_beacon_activity_config)
    applyThemeOnly()

    // Null states are skipped, and every non-null state goes to `handleState`.
    viewModel.stateLiveData().observe(this, Observer { state ->
      state?.let {
        handleState(it)
      }
    })

    // The request is sent only on a fresh start; a recreated activity keeps observing the same
    // view model instead of sending a second request.
    if (savedInstanceState == null) {
      loadConfig()
    }
  }

  /**
   * Contact, Chat and Messages all lead to the same `navHelper.startSendMessage` call. Search and
   * Article carry their payload into the next screen's intent. States not listed here are ignored.
   */
  private fun handleState(state: ViewState) {
    when (state) {
      is ScreenAction.ConversationsScreen -> {
        BeaconConversationsActivity.launch(this)
        // Zero for both animations makes this config screen vanish without a transition, so it
        // reads as part of the destination's launch.
        overridePendingTransition(0, 0)
        finish()
      }
      is ScreenAction.ContactScreen -> {
        navHelper.startSendMessage(this)
        overridePendingTransition(0, 0)
        finish()
      }
      is ScreenAction.ChatScreen -> {
        navHelper.startSendMessage(this)
        overridePendingTransition(0, 0)
        finish()
      }
      is ScreenAction.MessagesScreen -> {
        navHelper.startSendMessage(this)
        overridePendingTransition(0, 0)
        finish()
      }
      is ScreenAction.HelpCenterScreen -> {
        BeaconSuggestionsActivity.start(this)
        overridePendingTransition(0, 0)
        finish()
      }
      is ScreenAction.ArticlesScreen -> {
        loadingView.hide()
        // The error view gets an empty title, the resolved error message and the config error
        // icon; the toolbar is shown so the close menu item becomes reachable.
        errorView.show("", stringResolver.errorMessage, R.drawable.hs_beacon_ic_config_error)
        setTitle(stringResolver.getTitle())
        toolbar.show()
      }
      is ScreenAction.HomeScreen -> {
        navHelper.navigateToHome(this)
        overridePendingTransition(0, 0)
        finish()
      }
      is ScreenAction.Search -> {
        val searchTerm = state.searchTerm
        startActivity(BeaconSearchActivity.createIntent(this, searchTerm))
        overridePendingTransition(0, 0)
        finish()
      }
      is ScreenAction.Article -> {
        val articleId = state.articleId
        // Only the id is known here, so the remaining three string fields are passed as empty
        // strings.
        val article = BeaconSuggestionArticle(
          articleId,
          "",
          "",
          ""
        )

        startActivity(BeaconArticleActivity.createIntent(this, article))
        overridePendingTransition(0, 0)
        finish()
      }
      is ViewState.ConversationsLoaded -> {
        loadingView.hide()
        // Retrying reloads the configuration
        errorView.showError(state) { loadConfig() }
      }
    }
  }

  private fun loadConfig() {
    // While the request is pending, the spinner is visible and the toolbar hidden; only the
    // branches that keep this activity open hide the spinner again.
    loadingView.show()
    toolbar.hide()
    // The presence of a signature extra selects the secure request; a present but null value
    // becomes "" through `orEmpty`, so `GetSecureBeacon("")` is still sent.
    if (intent.hasExtra(BeaconActivity.KEY_SIGNATURE)) {
      val signature = intent.getStringExtra(BeaconActivity.KEY_SIGNATURE).orEmpty()
      // A selector is passed only when the screen extra exists; otherwise the request carries none
      // and the middleware falls back to the default screen.
      val action: BeaconRequest = if (intent.hasExtra(BeaconActivity.BEACON_SCREEN_KEY)) {
        BeaconRequest.GetSecureBeacon(signature, getScreenSelector())
      } else {
        BeaconRequest.GetSecureBeacon(signature)
      }

      viewModel.dispatch(action)
    } else {
      val action: BeaconRequest = if (intent.hasExtra(BeaconActivity.BEACON_SCREEN_KEY)) {
        BeaconRequest.GetBeacon(getScreenSelector())
      } else {
        BeaconRequest.GetBeacon()
      }

      viewModel.dispatch(action)
    }
  }

  override fun onCreateOptionsMenu(menu: Menu?): Boolean {
    menuInflater.inflate(R.menu.hs_beacon_quit, menu)
    return super.onCreateOptionsMenu(menu)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // The close item finishes the activity, and the event is still handed to super.
    if (item.itemId == R.id.menu_close) {
      finish()
    }
    return super.onOptionsItemSelected(item)
  }

  private fun getScreenSelector(): BeaconScreenSelector {
    return if (intent.hasExtra(BeaconActivity.BEACON_SCREEN_KEY)) {
      // This reads back the serializable selector stored by `startWithScreen` or
      // `startWithSignatureAndScreen`.
      intent.getSerializableExtra(BeaconActivity.BEACON_SCREEN_KEY) as BeaconScreenSelector
    } else {
      BeaconScreenSelector.default()
    }
  }

  override fun setupContent() {

  }

  /**
   * Each starter sets exactly the extras that choose one branch of `loadConfig`: none, signature,
   * screen, or both.
   */
  companion object Launcher {
    fun start(context: Context) {
      val intent = Intent(context, BeaconConfigActivity::class.java)
      context.startActivity(intent)
    }

    fun startWithSignature(context: Context, signature: String) {
      val intent = Intent(context, BeaconConfigActivity::class.java).apply {
        putExtra(BeaconActivity.KEY_SIGNATURE, signature)
      }

      context.startActivity(intent)
    }

    fun startWithScreen(context: Context, screen: BeaconScreenSelector) {
      val intent = Intent(context, BeaconConfigActivity::class.java).apply {
        putExtra(BeaconActivity.BEACON_SCREEN_KEY, screen)
      }
      context.startActivity(intent)
    }

    fun startWithSignatureAndScreen(context: Context, signature: String, screen: BeaconScreenSelector) {
      val intent = Intent(context, BeaconConfigActivity::class.java).apply {
        putExtra(BeaconActivity.KEY_SIGNATURE, signature)
        putExtra(BeaconActivity.BEACON_SCREEN_KEY, screen)
      }

      context.startActivity(intent)
    }
  }
}
