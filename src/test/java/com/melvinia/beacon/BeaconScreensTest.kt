/*
 * Opens the SDK's internal screens under Robolectric against StubServer and checks routing, the
 * contact form, suggestions, search paging, article reading and error handling. The screens load
 * through background work, so checks go through waitFor, which alternately idles the main looper
 * and sleeps in real time until a condition holds. nextStarted uses waitFor to poll for the next
 * activity a screen starts. openedFrom rebuilds the two-step start: a host screen starts
 * BeaconConfigActivity, which is then launched from that intent and starts the first real screen.
 * After each test, Koin and KoinStarter's static field are reset so that the next Application gets
 * a new graph.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // the SDK's screens are internal

package com.melvinia.beacon

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.di.KoinInitialiser
import com.melvinia.beacon.internal.api.ApiClient
import com.melvinia.beacon.internal.domain.message.BeaconSendMessageActivity
import com.melvinia.beacon.internal.core.model.BeaconSuggestionArticle
import com.melvinia.beacon.internal.domain.article.BeaconArticleActivity
import com.melvinia.beacon.internal.domain.article.BeaconArticleWebView
import com.melvinia.beacon.internal.domain.config.BeaconConfigActivity
import com.melvinia.beacon.internal.domain.search.BeaconSearchActivity
import com.melvinia.beacon.internal.domain.suggestions.BeaconSuggestionsActivity
import com.melvinia.beacon.model.BeaconScreens
import com.melvinia.beacon.model.PreFilledForm
import com.melvinia.beacon.ui.BeaconActivity
import com.melvinia.beacon.ui.R
import com.selvolio.stubserver.StubServer
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The help desk's screens as the app's help tab and settings open them, against the server stand-in. */
@RunWith(ManifestProvidersTestRunner::class)
class BeaconScreensTest {

    companion object {
        /**
         * The server starts once for the whole class.
         */
        @JvmStatic
        @BeforeClass
        fun server() = StubServer.start()
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun init() {
        Beacon.Builder().withBeaconId("beacon-1").build()
    }

    /** Robolectric gives each test a new Application; the SDK's graph, started once per process, starts again. */
    @After
    fun resetKoin() {
        stopKoin()
        KoinInitialiser.KoinStarter::class.java.getDeclaredField("koinApplication").apply { isAccessible = true }.set(null, null)
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        // There are 400 rounds, each advancing 50 ms of shadow time and then sleeping 25 ms of
        // real time. A condition that never holds fails after at least 10 s of real sleep with an
        // AssertionError naming what was awaited.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun nextStarted(activity: Activity): Intent {
        var intent: Intent? = null
        // nextStartedActivity takes the intent off the shadow's queue, so it is captured inside
        // the check. A second call would return the next intent, not this one.
        waitFor("a started screen") { shadowOf(activity).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    /**
     * setup takes the activity through creation to resumed, so its views exist when the test looks
     * them up.
     */
    private fun <T : Activity> launch(type: Class<T>, intent: Intent): T = Robolectric.buildActivity(type, intent).setup().get()

    /** The first screen the help desk opens on, from a host screen. */
    private fun openedFrom(open: (Activity) -> Unit): Intent {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        open(host)
        // The inner nextStarted returns the intent for BeaconConfigActivity. Launching that
        // activity makes it start the first screen, whose intent is returned without being
        // launched.
        return nextStarted(launch(BeaconConfigActivity::class.java, nextStarted(host)))
    }

    @Test
    fun openingRoutesByConfigToTheFirstScreen() {
        // A plain open routes to the suggestions screen, and asking for CONTACT_FORM_SCREEN routes
        // to the send-message screen.
        assertEquals(BeaconSuggestionsActivity::class.java.name, openedFrom { BeaconActivity.open(it) }.component!!.className)
        val contactForm = openedFrom { BeaconActivity.open(it, BeaconScreens.CONTACT_FORM_SCREEN, arrayListOf()) }
        assertEquals(BeaconSendMessageActivity::class.java.name, contactForm.component!!.className)

        // Once a user is logged in with a signature, open passes the signature as the
        // KEY_SIGNATURE extra of the intent the host starts.
        Beacon.login("42@users.example", "signed-42")
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        BeaconActivity.open(host)
        assertEquals("signed-42", nextStarted(host).getStringExtra(BeaconActivity.KEY_SIGNATURE))
    }

    /** As the app logs its user in: an e-mail and a pre-filled form without a name. */
    @Test
    fun contactFormOfTheAppsUserIsSent() {
        Beacon.login("app-7@users.example", "app-7")
        Beacon.addPreFilledForm(PreFilledForm("", "Help request", "", mapOf(2 to "1")))
        val screen = launch(BeaconSendMessageActivity::class.java, openedFrom { BeaconActivity.open(it, BeaconScreens.CONTACT_FORM_SCREEN, arrayListOf()) })
        val message = screen.findViewById<EditText>(R.id.beacon_form_message)
        waitFor("the form") { message.isShown }
        // Sending while the message is empty must not submit. It must set "Required" as the
        // message field's error.
        screen.findViewById<View>(R.id.beacon_composer_send).performClick()
        waitFor("the message's error") { message.error?.toString() == "Required" }

        message.setText("Where is the pause widget?")
        screen.findViewById<View>(R.id.beacon_composer_send).performClick()
        val sent = screen.findViewById<TextView>(R.id.beacon_message_sent_title)
        waitFor("the sent panel") { sent.isShown }
        assertEquals("Message sent", sent.text.toString())
        // This reuses the graph that the screens already started, then checks the server's stored
        // subject. single() also fails if the server lists more or fewer than one conversation.
        val api = KoinInitialiser.KoinStarter.instance.getKoinApplication()!!.koin.get<ApiClient>()
        assertEquals("Help request", runBlocking { api.fetchConversations(1) }.items.single().subject)
    }

    @Test
    fun suggestionsAreListedAndOpenAnArticleOrALink() {
        val screen = launch(BeaconSuggestionsActivity::class.java, Intent())
        val list = screen.findViewById<LinearLayout>(R.id.beacon_suggestions_container)
        // The server sends four suggestions. The first opens an article by id, and the fourth is a
        // link that opens with ACTION_VIEW.
        waitFor("suggestions") { list.childCount == 4 }
        val labels = (0 until 4).map { list.getChildAt(it).findViewById<TextView>(R.id.suggestion_item_label).text.toString() }
        assertEquals(listOf("Turn the VPN on and off", "Choose a region", "Install the certificate", "Service status"), labels)
        // No user is logged in during this test, and the previous-messages row is expected to be
        // gone while get-in-touch stays visible.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.suggestion_previous_messages).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.suggestion_get_in_touch).visibility)

        list.getChildAt(0).performClick()
        assertEquals("a1", nextStarted(screen).getStringExtra("com.melvinia.beacon.ARTICLE_ID"))
        list.getChildAt(3).performClick()
        val link = nextStarted(screen)
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://docs.selvolio.example/status", link.dataString)
    }

    @Test
    fun suggestedArticleOverridesAreListedInTheirOrder() {
        // Overridden ids are listed in the order given, so a7 comes before a4.
        Beacon.setOverrideSuggestedArticles(listOf("a7", "a4"))
        val screen = launch(BeaconSuggestionsActivity::class.java, Intent())
        val list = screen.findViewById<LinearLayout>(R.id.beacon_suggestions_container)
        waitFor("suggestions") { list.childCount > 0 }
        val labels = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.suggestion_item_label).text.toString() }
        assertEquals(listOf("Update the app", "Keep an app out of the VPN"), labels)
        list.getChildAt(0).performClick()
        assertEquals("a7", nextStarted(screen).getStringExtra("com.melvinia.beacon.ARTICLE_ID"))

        // An empty override list brings the server's four suggestions back on a newly launched
        // screen.
        Beacon.setOverrideSuggestedArticles(emptyList())
        val serverList = launch(BeaconSuggestionsActivity::class.java, Intent()).findViewById<LinearLayout>(R.id.beacon_suggestions_container)
        waitFor("the server's suggestions") { serverList.childCount == 4 }
    }

    @Test
    fun searchPagesAndTellsWhenNothingMatches() {
        val screen = launch(BeaconSearchActivity::class.java, BeaconSearchActivity.createIntent(app, "vpn"))
        val results = screen.findViewById<RecyclerView>(R.id.beacon_data_recycler_view)
        val removed = mutableListOf<Int>()
        // The observer records the start position of each removed range of items, so the test can
        // see which row the second page takes away.
        results.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { removed += positionStart }
        })
        // The test waits for at least five items and then scrolls to index 4 to ask for more. The
        // expected state is that the loading row at index 5 is removed once and the list ends with
        // six items.
        waitFor("the first page") { results.adapter!!.itemCount >= 5 }
        results.scrollToPosition(4)
        waitFor("the second page") { results.adapter!!.itemCount == 6 && removed.isNotEmpty() }
        assertEquals("the loading row after the five results goes", listOf(5), removed)

        val query = screen.findViewById<TextView>(R.id.search_view)
        query.text = "refund"
        // The editor's search action runs a new query in the same screen. A query with no matches
        // shows the empty message and the get-in-touch button.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val message = screen.findViewById<TextView>(R.id.beacon_message_title)
        waitFor("no results") { message.isShown }
        assertEquals("No articles match your search", message.text.toString())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.get_in_touch).visibility)
    }

    @Test
    fun anArticleIsReadAndItsLinkedArticlesFollowed() {
        // Only the id is needed to load the article, so the other fields are empty.
        val intent = BeaconArticleActivity.createIntent(app, BeaconSuggestionArticle("a1", "", "", ""))
        val controller = Robolectric.buildActivity(BeaconArticleActivity::class.java, intent).setup()
        waitFor("the article") { controller.get().findViewById<TextView>(R.id.article_card_title)?.text?.toString() == "Turn the VPN on and off" }
        // Turned, the screen is made anew and keeps what it shows.
        val screen = controller.recreate().get()
        val title = { screen.findViewById<TextView>(R.id.article_card_title)?.text?.toString() }
        waitFor("the article after turning") { title() == "Turn the VPN on and off" }

        val article = screen.findViewById<BeaconArticleWebView>(R.id.article_card_web_view)
        // A link to another article on the docs host loads that article in the same screen.
        // Closing it returns to the article before it.
        article.webViewClient.shouldOverrideUrlLoading(article, "https://docs.selvolio.example/article/a2")
        waitFor("the linked article") { title() == "Pause the VPN" }
        screen.findViewById<View>(R.id.article_card_close).performClick()
        waitFor("the first article again") { title() == "Turn the VPN on and off" }

        // A link to any other host leaves the screen through a started intent that carries the
        // same URL.
        article.webViewClient.shouldOverrideUrlLoading(article, "https://example.org/elsewhere")
        assertEquals("https://example.org/elsewhere", nextStarted(screen).dataString)
    }

    @Test
    fun errorsAreShownWithRetry() {
        // With an unknown id the config fetch fails and shows retry. The id is rebuilt as beacon-1
        // before the click, so the retry succeeds and routes to suggestions.
        Beacon.Builder().withBeaconId("no/such-beacon").build()
        val config = launch(BeaconConfigActivity::class.java, Intent())
        val retry = config.findViewById<View>(R.id.beacon_message_retry)
        waitFor("the error") { retry.isShown }
        Beacon.Builder().withBeaconId("beacon-1").build()
        retry.performClick()
        assertEquals(BeaconSuggestionsActivity::class.java.name, nextStarted(config).component!!.className)

        val missing = BeaconArticleActivity.createIntent(app, BeaconSuggestionArticle("gone", "", "", ""))
        val article = launch(BeaconArticleActivity::class.java, missing)
        // An article the server lacks makes the screen finish itself, with the error result code
        // of the internal common BeaconActivity, a different class from the imported
        // ui.BeaconActivity.
        waitFor("the article's 404 to close it") { article.isFinishing }
        assertEquals(com.melvinia.beacon.internal.common.BeaconActivity.resultCodeError, shadowOf(article).resultCode)
    }
}
