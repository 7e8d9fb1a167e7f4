/*
 * Drives the SDK's push handling the way FCM would, with messages and tokens handed to the push
 * service that the manifest resolves. Notifications are read back through Robolectric's
 * NotificationManager shadow. Conversations and replies go through the SDK's Koin use cases to
 * StubServer, which is started once for the class. Each test builds the SDK and logs one user in
 * first. Afterwards Koin is stopped and KoinStarter's static koinApplication field is set to null
 * by reflection, so that the next test's koin getter starts a new graph on that test's
 * application.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // the SDK's push classes are internal

package com.melvinia.beacon

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.core.app.RemoteInput
import com.google.firebase.messaging.RemoteMessage
import com.melvinia.beacon.di.KoinInitialiser
import com.melvinia.beacon.internal.api.ApiClient
import com.melvinia.beacon.internal.domain.conversation.BeaconConversationActivity
import com.melvinia.beacon.internal.domain.conversation.reply.SendReplyUseCase
import com.melvinia.beacon.internal.domain.message.CreateConversationUseCase
import com.selvolio.android.service.FirebasePushService
import com.melvinia.beacon.internal.push.PushNotificationHelper
import com.melvinia.beacon.internal.store.ConversationDraft
import com.melvinia.beacon.internal.store.FormAction
import com.selvolio.stubserver.StubServer
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Help-desk pushes as FCM hands them to the app, against the server stand-in. */
@RunWith(ManifestProvidersTestRunner::class)
class BeaconPushTest {

    companion object {
        /**
         * The server starts once for the whole class, not before each test.
         */
        @JvmStatic
        @BeforeClass
        fun server() = StubServer.start()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val notifications get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /** The push service that FCM starts: the one the manifest resolves (pushes are off in the app's settings). */
    private val service get() = Robolectric.buildService(Class.forName(app.packageManager.resolveService(
        Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0)!!.serviceInfo.name) as Class<FirebasePushService>).create().get()
    /**
     * Each access calls initialize(app) before taking the koin. The !! fails the test if no Koin
     * application exists after that call.
     */
    private val koin get() = KoinInitialiser.KoinStarter.instance.apply { initialize(app) }.getKoinApplication()!!.koin

    @Before
    fun init() {
        Beacon.Builder().withBeaconId("beacon-1").build()
        // This is the same address that createConversation puts in its draft.
        Beacon.login("push@users.example")
    }

    @After
    fun resetKoin() {
        stopKoin()
        // The field is private and static, so it is reached by reflection. Setting it to null
        // means the next koin access starts with no application held in it.
        KoinInitialiser.KoinStarter::class.java.getDeclaredField("koinApplication").apply { isAccessible = true }.set(null, null)
    }

    /**
     * The service getter creates a new service instance for every push. The message carries the
     * conversation id, title and body as data keys.
     */
    private fun push(conversationId: String, body: String) =
        service.onMessageReceived(RemoteMessage.Builder("beacon").addData("conversationId", conversationId)
            .addData("title", "Support").addData("body", body).build())

    private fun createConversation(): String {
        // The draft is submitted through the use case, as the contact form would submit it.
        runBlocking { koin.get<CreateConversationUseCase>()(FormAction.Submit(ConversationDraft("push@users.example", "Hello", "Pat", "Help", "", emptyMap()))) }
        // The returned id is whatever item comes first on page 1 of the server's conversation
        // list.
        return runBlocking { koin.get<ApiClient>().fetchConversations(1) }.items.first().id
    }

    @Test
    fun eachPushOpensItsOwnConversation() {
        push("7", "<b>First</b>")
        push("8", "Second")
        // This message comes from another sender and has no conversationId, so it must not add a
        // notification and the count stays at 2.
        service.onMessageReceived(RemoteMessage.Builder("other").addData("campaign", "x").build())

        assertEquals(2, shadowOf(notifications).allNotifications.size)
        for (id in listOf("7", "8")) {
            // The notification id is the conversation id parsed as an Int, so "7" becomes 7. The
            // saved intent behind its content intent is what opening the notification starts.
            val opened = shadowOf(shadowOf(notifications).getNotification(id.toInt()).contentIntent).savedIntent
            assertEquals(BeaconConversationActivity::class.java.name, opened.component!!.className)
            assertEquals(id, opened.getStringExtra("com.melvinia.beacon.EXTRA_MESSAGE"))
        }
    }

    @Test
    fun tokenIsRegisteredWhenAConversationIsCreated() {
        // Receiving a token only stores it. It stays unregistered until a conversation or reply
        // sends it.
        service.onNewToken("fcm-token-1")
        assertEquals("fcm-token-1", Beacon.datastore().pushToken)
        assertFalse(Beacon.datastore().pushTokenRegistered)

        createConversation()
        assertTrue(Beacon.datastore().pushTokenRegistered)
    }

    @Test
    fun aReplyRegistersATokenThatCameAfterTheConversation() {
        val id = createConversation()
        service.onNewToken("fcm-token-2")
        assertFalse(Beacon.datastore().pushTokenRegistered)

        // A reply also registers a token that arrived after the conversation was created.
        runBlocking { koin.get<SendReplyUseCase>().sendReply(id, "More detail", emptyList()) }
        assertTrue(Beacon.datastore().pushTokenRegistered)
    }

    @Test
    fun inlineReplyReachesTheServerAndUpdatesTheNotification() {
        val id = createConversation()
        push(id, "An answer")
        // The first action is the inline reply. Its saved intent gets RemoteInput results under
        // replyKeyExtra, the same way the system fills in what the user typed.
        val reply = shadowOf(shadowOf(notifications).getNotification(id.toInt()).actions[0].actionIntent).savedIntent
        RemoteInput.addResultsToIntent(arrayOf(RemoteInput.Builder(PushNotificationHelper.replyKeyExtra).build()), reply,
            Bundle().apply { putCharSequence(PushNotificationHelper.replyKeyExtra, "Thanks!") })
        // Delivered as the system does; the system holds the broadcast (and so the process) until its receiver is done.
        var updatedWhenDone = false
        // In an ordered broadcast the final receiver runs after the SDK's receiver.
        // updatedWhenDone therefore records whether the reply action was already gone at that
        // moment.
        app.sendOrderedBroadcast(reply, null, object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                updatedWhenDone = shadowOf(notifications).getNotification(id.toInt()).actions == null
            }
        }, null, 0, null, null)

        var bodies = emptyList<String>()
        // The loop makes up to 200 rounds. Each round advances the main looper by 50 ms of shadow
        // time, reads the thread back from the server and checks the notification, then sleeps 25
        // ms of real time so background work can finish.
        for (attempt in 1..200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            bodies = runBlocking { koin.get<ApiClient>().fetchConversationThreads(id, 1) }.items.map { it.body }
            if ("Thanks!" in bodies && shadowOf(notifications).getNotification(id.toInt()).actions == null) break
            Thread.sleep(25)
        }
        // The failure message holds the bodies that were found, to show what the server received
        // instead.
        assertTrue(bodies.toString(), "Thanks!" in bodies)
        assertEquals(null, shadowOf(notifications).getNotification(id.toInt()).actions)
        assertTrue("the reply is sent and its notification updated before the broadcast is done", updatedWhenDone)
    }
}
