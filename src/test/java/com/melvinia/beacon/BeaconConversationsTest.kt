/*
 * Runs the SDK's contact form, conversations list, conversation and reply screens under
 * Robolectric against the server that StubServer.start launches once for the class, and checks the
 * results through ApiClient from the same Koin. Each test logs in with its own address and finds
 * its conversation by subject. Koin comes from KoinInitialiser on first read and is stopped after
 * every test, and FileProvider's process-wide caches are rebuilt before each one. waitFor advances
 * the main looper in 50 ms steps while background work reaches the server.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // the SDK's screens are internal

package com.melvinia.beacon

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.melvinia.beacon.conversations.impl.ArticleRepository
import com.melvinia.beacon.core.document.AttachmentDocument
import com.melvinia.beacon.di.KoinInitialiser
import com.melvinia.beacon.di.ReducerKey
import com.melvinia.beacon.internal.api.ApiClient
import com.melvinia.beacon.internal.common.scroll.PaginatedAdapter
import com.melvinia.beacon.internal.core.data.BeaconDraftsProvider
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.domain.conversation.BeaconConversationActivity
import com.melvinia.beacon.internal.domain.conversation.reply.BeaconComposeReplyActivity
import com.melvinia.beacon.internal.domain.conversations.BeaconConversationsActivity
import com.melvinia.beacon.internal.domain.message.BeaconSendMessageActivity
import com.melvinia.beacon.internal.domain.message.CreateConversationUseCase
import com.melvinia.beacon.internal.model.BeaconThreadAuthor
import com.melvinia.beacon.internal.model.BeaconThreadUI
import com.melvinia.beacon.internal.store.ComposeState
import com.melvinia.beacon.internal.store.ContactFormState
import com.melvinia.beacon.internal.store.ConversationDraft
import com.melvinia.beacon.internal.store.ConversationStore
import com.melvinia.beacon.internal.store.FormAction
import com.melvinia.beacon.internal.store.ReplyFormAction
import com.melvinia.beacon.internal.store.PendingAttachment
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.message.attachment.AttachmentUploader
import com.melvinia.beacon.model.PreFilledForm
import com.melvinia.beacon.ui.R
import com.selvolio.stubserver.StubServer
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The contact form, the conversations list, a conversation and the reply sheet, against the server stand-in. */
@RunWith(ManifestProvidersTestRunner::class)
class BeaconConversationsTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun server() = StubServer.start()

        /**
         * Must be a registered provider authority: freshFileProviderRoots asserts its client with
         * !!, and the viewer test expects its URIs.
         */
        const val AUTHORITY = "com.selvolio.android.hs.beacon.attachmentsProvider"
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Each read calls initialize(app) on the starter and fails through !! if no Koin application
     * results; resetKoin nulls the starter's field between tests.
     */
    private val koin get() = KoinInitialiser.KoinStarter.instance.apply { initialize(app) }.getKoinApplication()!!.koin
    private val api get() = koin.get<ApiClient>()

    @Before
    fun init() {
        // Runs before every test, so each starts with the SDK built for the same beacon id.
        Beacon.Builder().withBeaconId("beacon-1").build()
    }

    /** FileProvider keeps each authority's roots for the process, while each test has its own cache folder. */
    @Before
    fun freshFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // sCache, emptied just before, maps each authority to a path strategy built once per
        // process; the provider instance also keeps its own mStrategy, so a strategy built for
        // this test's application is set into it, or content URIs would resolve against an earlier
        // test's folders.
        val provider = app.contentResolver.acquireContentProviderClient(AUTHORITY)!!.localContentProvider
        val roots = FileProvider::class.java.getDeclaredMethod("getPathStrategy", Context::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(null, app, AUTHORITY)
        FileProvider::class.java.getDeclaredField("mStrategy").apply { isAccessible = true }.set(provider, roots)
    }

    @After
    fun resetKoin() {
        // Stops the global Koin context, then clears the starter's static koinApplication so the
        // next koin read does not reuse the stopped one.
        stopKoin()
        KoinInitialiser.KoinStarter::class.java.getDeclaredField("koinApplication").apply { isAccessible = true }.set(null, null)
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        // At most 400 rounds: 20 s of looper time and at least 10 s of real sleep, which gives
        // background threads time to finish.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // Checked after each looper advance, so work posted back to the main thread has
            // already run.
            if (done()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * setup takes the activity through create, start, resume and visible.
     */
    private fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent()): T = Robolectric.buildActivity(type, intent).setup().get()

    private fun file(name: String, text: String) = File(app.cacheDir, name).apply { writeText(text) }

    /** The text field of the contact form's custom field with this name. */
    private fun customField(view: View, name: String): EditText? = when {
        // Depth-first over the view tree: the first TextInputLayout in child order whose hint
        // equals name gives its EditText, otherwise null.
        view is TextInputLayout && view.hint?.toString() == name -> view.editText
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { customField(view.getChildAt(it), name) }.firstOrNull()
        else -> null
    }

    /** A conversation of the logged-in customer, with the given files attached; its id. */
    private fun conversation(subject: String, vararg files: File): String = runBlocking {
        // Files are uploaded first, and the ids returned travel with the draft.
        val ids = koin.get<AttachmentUploader>().uploadAttachments(files.map { PendingAttachment(Uri.fromFile(it).toString(), AttachmentDocument.fromFile(it)) })
        // The use case is invoked directly with the message Hello, which the conversation test
        // later reads as the first thread's body.
        koin.get<CreateConversationUseCase>()(FormAction.Submit(ConversationDraft("", "Hello", "Pat", subject, "", emptyMap(), ids)))
        // Only the first page is searched; first throws when no conversation there has this
        // subject.
        api.fetchConversations(1).items.first { it.subject == subject }.id
    }

    @Test
    fun contactFormSendsAConversationWithItsAttachment() {
        Beacon.login("form@users.example")
        // Pre-fills the subject and message that are checked on the server below, and a value for
        // custom field 2.
        Beacon.addPreFilledForm(PreFilledForm("Pat", "Slow connection", "It is slow", mapOf(2 to "1")))
        val screen = launch(BeaconSendMessageActivity::class.java)
        val attach = screen.findViewById<View>(R.id.beacon_composer_attach)
        waitFor("the form") { screen.findViewById<View>(R.id.beacon_message_form).isShown }
        assertTrue(attach.isEnabled)

        attach.performClick()
        val picker = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        // Delivers a file URI as the picker's result, as if the user had chosen speed.txt.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file("speed.txt", "2 Mbit/s"))))
        waitFor("the attachment") { screen.findViewById<TextView>(R.id.attachment_item_name)?.text == "speed.txt" }
        // nextStartedActivity removes what it returns, so null means the picker was not started a
        // second time.
        assertNull("the picker opens once", shadowOf(screen).nextStartedActivity)
        assertTrue("below the limit more files can be attached", attach.isEnabled)

        screen.findViewById<View>(R.id.beacon_composer_send).performClick()
        waitFor("the sent panel") { screen.findViewById<View>(R.id.beacon_message_sent_container).isShown }
        // The pre-filled subject identifies the sent conversation.
        val sent = runBlocking { api.fetchConversations(1) }.items.first { it.subject == "Slow connection" }
        // single: the new conversation holds exactly one thread, the message.
        val thread = runBlocking { api.fetchConversationThreads(sent.id, 1) }.items.single()
        assertEquals("It is slow", thread.body)
        assertEquals(listOf("speed.txt"), thread.attachments.map { it.filename })
    }

    @Test
    fun contactFormSendsAPreFilledContentAttachmentAndTakesLinesInItsMultilineField() {
        Beacon.login("content@users.example")
        runBlocking { koin.get<ArticleRepository>().fetchConfig() } // as the config screen does before the form
        // The file sits under filesDir/beacon, and getUriForFile throws IllegalArgumentException
        // unless a declared root covers it.
        val log = File(File(app.filesDir, "beacon").apply { mkdirs() }, "vpn.log").apply { writeText("tunnel up") }
        val shared = FileProvider.getUriForFile(app, AUTHORITY, log).toString()
        // The content URI goes in as a pre-filled attachment, with no pick needed.
        Beacon.addPreFilledForm(PreFilledForm("Pat", "Log", "The log", mapOf(2 to "1"), listOf(shared)))
        val screen = launch(BeaconSendMessageActivity::class.java)
        waitFor("the form") { screen.findViewById<View>(R.id.beacon_message_form).isShown }
        // !! fails the test when no field has the hint Steps taken.
        val steps = customField(screen.findViewById(R.id.beacon_message_form), "Steps taken")!!
        val textLines = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        // Only the class bits and the multi-line flag are compared, so other flags don't matter:
        // text with cap sentences and multi-line still matches.
        assertEquals(textLines, steps.inputType and (InputType.TYPE_MASK_CLASS or InputType.TYPE_TEXT_FLAG_MULTI_LINE))

        screen.findViewById<View>(R.id.beacon_composer_send).performClick()
        waitFor("the sent panel") { screen.findViewById<View>(R.id.beacon_message_sent_container).isShown }
        val sent = runBlocking { api.fetchConversations(1) }.items.first { it.subject == "Log" }
        val thread = runBlocking { api.fetchConversationThreads(sent.id, 1) }.items.single()
        // The content URI's file arrives under its own name.
        assertEquals(listOf("vpn.log"), thread.attachments.map { it.filename })
    }

    @Test
    fun aRequiredCustomFieldDecidesTheFormsValidity() {
        Beacon.login("fields@users.example")
        runBlocking { koin.get<ArticleRepository>().fetchConfig() }
        // The send-message reducer is fetched by its Koin name and driven without a screen.
        val reducer = koin.get<ConversationStore>(named(ReducerKey.SEND_MESSAGE_REDUCER.name))
        reducer.reduce(FormAction.InitializeRequested, ViewState.IdleState)
        // Reads the current state on each call, null unless the form has loaded.
        val form = { reducer.states().value as? ContactFormState.LoadedState }
        waitFor("the form") { reducer.states().value is ContactFormState.LoadedState }
        // first throws if the loaded form has no required custom field.
        val topic = form()!!.customFields.first { it.required }
        // Both changes go through reduce, so isValid reflects the reducer's own validation.
        reducer.reduce(FormAction.CustomFieldChanged(topic, BeaconCustomFieldValue(topic.id, "")), ViewState.IdleState)
        assertFalse("a required field left empty", form()!!.isValid)
        reducer.reduce(FormAction.CustomFieldChanged(topic, BeaconCustomFieldValue(topic.id, "1")), ViewState.IdleState)
        assertTrue("the field filled in", form()!!.isValid)
    }

    @Test
    fun conversationsListAsksAVisitorForTheEmailThenOpensAConversation() {
        Beacon.login("list@users.example")
        // Created while logged in; after logging out, the list screen must ask the visitor for an
        // address.
        val id = conversation("Billing question")
        Beacon.logout()
        val screen = launch(BeaconConversationsActivity::class.java)
        val prompt = screen.findViewById<View>(R.id.beacon_email_prompt)
        waitFor("the email prompt") { prompt.isShown }
        // Reads the prompt layout's error each time it is called.
        val error = { screen.findViewById<TextInputLayout>(R.id.email_prompt_layout).error?.toString() }
        // Saving with the field empty must show the missing-address error.
        screen.findViewById<View>(R.id.save_email_button).performClick()
        waitFor("the missing email's error") { prompt.isShown && error() == "Enter an email address" }
        // list@users is expected to fail validation with the second message.
        screen.findViewById<EditText>(R.id.email_prompt_email).setText("list@users")
        screen.findViewById<View>(R.id.save_email_button).performClick()
        waitFor("the invalid email's error") { prompt.isShown && error() == "Enter a valid email address" }

        // The address the conversation was created under, so the list holds it.
        screen.findViewById<EditText>(R.id.email_prompt_email).setText("list@users.example")
        screen.findViewById<View>(R.id.save_email_button).performClick()
        val list = screen.findViewById<RecyclerView>(R.id.beacon_data_recycler_view)
        // Waits until row 0 has been bound, not only until data arrived.
        waitFor("the conversations") { list.findViewHolderForAdapterPosition(0) != null }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Billing question", row.findViewById<TextView>(R.id.conversations_item_first_thread).text.toString())

        row.performClick()
        // The row opens the conversation screen with the id that conversation returned as its
        // extra.
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(BeaconConversationActivity::class.java.name, opened.component!!.className)
        assertEquals(id, opened.getStringExtra("com.melvinia.beacon.EXTRA_MESSAGE"))
    }

    @Test
    fun conversationShowsItsThreadsAndOpensADownloadedAttachment() {
        Beacon.login("thread@users.example")
        // The name has two dots; the viewer URI is checked below to still end in .txt.
        val id = conversation("Receipt", file("q3.receipt.txt", "paid"))
        val screen = launch(BeaconConversationActivity::class.java, Intent().putExtra("com.melvinia.beacon.EXTRA_MESSAGE", id))
        waitFor("the threads") { screen.findViewById<TextView>(R.id.conversation_thread_body)?.text?.toString() == "Hello" }
        assertEquals("Receipt", screen.findViewById<TextView>(R.id.conversation_title).text.toString())

        // The first child of the attachments container is the one attachment.
        val attachment = screen.findViewById<View>(R.id.conversation_attachments).let { (it as android.view.ViewGroup).getChildAt(0) }
        attachment.performClick()
        var viewer: Intent? = null
        // viewer is captured inside the wait because nextStartedActivity hands each intent out
        // once.
        waitFor("the viewer") { shadowOf(screen).nextStartedActivity?.also { viewer = it } != null }
        assertEquals(Intent.ACTION_VIEW, viewer!!.action)
        // Served through FileProvider under the test authority, so the read below goes through the
        // provider whose roots freshFileProviderRoots reset.
        assertEquals(AUTHORITY, viewer!!.data!!.authority)
        assertTrue(viewer!!.data!!.path!!.endsWith(".txt"))
        // The downloaded copy holds the uploaded text.
        assertEquals("paid", app.contentResolver.openInputStream(viewer!!.data!!)!!.reader().readText())
    }

    @Test
    fun aTurnedConversationKeepsItsPagesAndEachOwnThreadIsLabelled() {
        Beacon.login("pages@users.example")
        val id = conversation("Many replies")
        // Six replies plus the opening message make the 7 threads awaited below.
        runBlocking { repeat(6) { api.sendReply(id, "Reply $it", emptyList()) } }
        val controller = Robolectric.buildActivity(BeaconConversationActivity::class.java, Intent().putExtra("com.melvinia.beacon.EXTRA_MESSAGE", id)).setup()
        val firstList = controller.get().findViewById<RecyclerView>(R.id.beacon_data_recycler_view)
        waitFor("the first page") { firstList.adapter!!.itemCount >= 5 }
        // Scrolling to the fifth row loads the next page, completing all 7.
        firstList.scrollToPosition(4)
        waitFor("the second page") { firstList.adapter!!.itemCount == 7 }

        // recreate rebuilds the activity as a rotation does; the new screen must still hold both
        // pages.
        val list = controller.recreate().get().findViewById<RecyclerView>(R.id.beacon_data_recycler_view)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals("both pages after turning", 7, list.adapter!!.itemCount)

        // Rows shown for threads of no known author, then for the customer's own, label them again.
        @Suppress("UNCHECKED_CAST") val threads = (list.adapter as PaginatedAdapter<BeaconThreadUI>).getItems()
        // threads is the adapter's own list, changed in place below; own is a copy kept for the
        // second pass.
        val own = threads.toList()
        // First every thread gets an unknown author, then the original authors return; each pass
        // rebinds the rows.
        for (authors in listOf(own.map { it.copy(author = BeaconThreadAuthor.Unknown) }, own)) {
            threads.clear()
            threads.addAll(authors)
            list.adapter!!.notifyDataSetChanged()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        val label = list.getChildAt(0).findViewById<View>(R.id.conversation_owner_label)
        // The first row's owner label must be visible again after being bound for an unknown
        // author.
        assertEquals(View.VISIBLE, label.visibility)
    }

    @Test
    fun replyIsSentAndAnUnsentReplyIsKeptForItsConversation() {
        Beacon.login("reply@users.example")
        val id = conversation("Refund")
        val intent = Intent().putExtra(BeaconComposeReplyActivity.messageExtraKey, id)
        val first = launch(BeaconComposeReplyActivity::class.java, intent)
        first.findViewById<EditText>(R.id.beacon_send_reply_message).setText("Half written")
        // Leaving with text saves it as a draft and sets resultDraftSaved.
        first.onBackPressed()
        assertEquals(BeaconComposeReplyActivity.resultDraftSaved, shadowOf(first).resultCode)
        assertEquals("Half written", koin.get<BeaconDraftsProvider>().conversationDraft(id))
        // Drafts are kept per conversation id; an id without one gives an empty string.
        assertEquals("", koin.get<BeaconDraftsProvider>().conversationDraft("other"))

        val second = launch(BeaconComposeReplyActivity::class.java, intent)
        val message = second.findViewById<EditText>(R.id.beacon_send_reply_message)
        // The second screen restores the draft saved for the same id.
        waitFor("the draft") { message.text.toString() == "Half written" }
        message.append(", now done")
        second.findViewById<View>(R.id.beacon_composer_send).performClick()
        // The screen finishes once the reply is sent.
        waitFor("the reply to be sent") { second.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(second).resultCode)
        val bodies = runBlocking { api.fetchConversationThreads(id, 1) }.items.map { it.body }
        // Newest first: the reply comes before the opening message.
        assertEquals(listOf("Half written, now done", "Hello"), bodies)
    }

    @Test
    fun typingAReplyLeavesTheEmailAlone() {
        Beacon.login("email@users.example")
        val reducer = koin.get<ConversationStore>(named(ReducerKey.COMPOSE_REPLY_REDUCER.name))
        // The reply form is loaded and validated without a screen, while logged in.
        reducer.reduce(ReplyFormAction.LoadForm("1"), ViewState.IdleState)
        reducer.reduce(ReplyFormAction.ValidateForm("my reply"), ViewState.IdleState)
        val state = reducer.states().value as ComposeState.LoadedState
        // Typing leaves the address empty, and sending stays enabled for a logged-in user.
        assertEquals("", state.emailAddress)
        assertTrue(state.sendEnabled())
    }
}
