/*
 * Robolectric tests that trigger the app's notification producers and check what reaches the
 * shadowed NotificationManager. Each test starts one producer directly: the VPN state service
 * bound in process, a worker whose doWork runs on the test thread, or a push handed to the
 * manifest's messaging service. It then reads the notification by id through posted, checks its
 * text, channel or title, and follows its content or delete PendingIntent. The main looper is
 * idled whenever queued work must land before the next check. The tests change Config, WorkManager
 * and the push setting along the way.
 */
package com.selvolio.android.util.notification

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.work.WorkManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.selvolio.android.PhoneTestRunner
import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.receiver.DownloadUpdateReceiver
import com.selvolio.android.receiver.NotificationClearedReceiver
import com.selvolio.android.service.EnableVpnService
import com.selvolio.android.service.FirebasePushService
import com.selvolio.android.service.worker.CaCertInstallationWorker
import com.selvolio.android.service.worker.StillInstalledWorker
import com.selvolio.android.service.worker.UpdateAvailableWorker
import com.selvolio.android.service.worker.VpnDisabledNotifierWorker
import com.selvolio.android.service.worker.YoutubeInstallationWorker
import com.selvolio.android.service.worker.workerParameters
import com.selvolio.android.ui.SettingsActivity
import com.selvolio.android.ui.web_app_launcher.BlockWebAppChecklistActivity
import com.selvolio.android.ui.web_app_launcher.types.RedditActivity
import com.selvolio.android.vpn.VpnErrorState
import com.selvolio.android.vpn.VpnState
import com.selvolio.android.vpn.VpnStateService
import com.selvolio.stubserver.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(PhoneTestRunner::class)
class NotificationsTest {
    companion object {
        @JvmStatic @BeforeClass fun server() = StubServer.start()
    }

    private val context: Application = RuntimeEnvironment.getApplication()
    private val manager = context.getSystemService(NotificationManager::class.java)
    /**
     * The shadow records every notification the app posts, so tests read notifications back by id
     * without a status bar.
     */
    private val notifications = shadowOf(manager)

    /**
     * Gives null when nothing with that id is posted, which is how the tests check that a
     * notification was withheld or removed.
     */
    private fun posted(id: Int): Notification? = notifications.getNotification(id)

    /**
     * Kotlin's toString on a null CharSequence gives the text "null", so a missing text fails the
     * equality check instead of throwing.
     */
    private fun text(notification: Notification) = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    @Test
    fun vpnStatusFollowsEveryStateOfTheEngine() {
        var states: VpnStateService? = null
        // The connection is delivered on the main looper, so the idle call below must run before
        // states!! is read.
        context.bindService(Intent(context, VpnStateService::class.java), object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                states = (service as VpnStateService.LocalBinder).service
            }
            override fun onServiceDisconnected(name: ComponentName) = Unit
        }, Context.BIND_AUTO_CREATE)
        ShadowLooper.idleMainLooper()
        // mapOf keeps insertion order, so the loop drives the engine through connecting,
        // connected, disconnecting and disabled in that order, all on notification id 1.
        val expected = mapOf(
            VpnState.CONNECTING to R.string.app_notification_connecting,
            VpnState.CONNECTED to R.string.app_notification_connected,
            VpnState.DISCONNECTING to R.string.app_notification_disconnecting,
            VpnState.DISABLED to R.string.app_notification_disconnected)
        for ((state, text) in expected) {
            states!!.setState(state)
            // Idling lets an update queued on the main looper replace the notification before it
            // is read.
            ShadowLooper.idleMainLooper()
            assertEquals(context.getString(text), text(posted(1)!!))
            // Only the two transitional states may show an indeterminate progress bar; CONNECTED
            // and DISABLED must not.
            assertEquals(state == VpnState.CONNECTING || state == VpnState.DISCONNECTING,
                posted(1)!!.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE))
        }
        // DISABLED with an error shows the network error text instead of the plain disconnected
        // text, while the title stays the app name.
        states!!.setState(VpnState.DISABLED, VpnErrorState.UNREACHABLE)
        ShadowLooper.idleMainLooper()
        assertEquals(context.getString(R.string.core_error_network_connection), text(posted(1)!!))
        assertEquals(context.getString(R.string.app_name), posted(1)!!.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    }

    @Test
    fun vpnDisabledReminderTurnsTheVpnOnOrCountsTheDismissal() {
        // The VPN is not on yet in this test, so this direct run posts the reminder.
        VpnDisabledNotifierWorker(context, workerParameters()).doWork()
        val reminder = posted(VpnDisabledNotifier.NOTIFICATION_ID)!!
        assertEquals(NotificationChannelCreator.VPN_DISABLED_CHANNEL_ID, reminder.channelId)
        // Tapping starts EnableVpnService as a service, not an activity.
        val tap = shadowOf(reminder.contentIntent)
        assertTrue(tap.isService)
        assertEquals(EnableVpnService::class.java.name, tap.savedIntent.component!!.className)
        assertEquals(NotificationClearedReceiver::class.java.name, shadowOf(reminder.deleteIntent).savedIntent.component!!.className)

        // getWorkInfosByTag counts work in every state, so the count rises only when new work is
        // enqueued, whatever was scheduled before.
        val stillInstalledChecks = { WorkManager.getInstance(context).getWorkInfosByTag(StillInstalledWorker::class.java.name).get().size }
        val scheduled = stillInstalledChecks()
        // Dismissing the reminder must enqueue exactly one StillInstalledWorker through
        // NotificationClearedReceiver.
        reminder.deleteIntent.send()
        ShadowLooper.idleMainLooper()
        assertEquals(scheduled + 1, stillInstalledChecks())

        // Replays the tap's saved intent straight into the intent service's handler, which must
        // turn the VPN on in Config.
        Robolectric.buildIntentService(EnableVpnService::class.java, tap.savedIntent).handleIntent()
        assertTrue(Config.getInstance(context).isVpnOn)
        // Clearing first means the null check only sees what the second run posts, and with the
        // VPN on it must post nothing.
        manager.cancelAll()
        VpnDisabledNotifierWorker(context, workerParameters()).doWork()
        assertNull(posted(VpnDisabledNotifier.NOTIFICATION_ID))
    }

    @Test
    fun youtubeReminderOpensTheChecklistAndTheCaCertOneIsOnlyForOldAndroid() {
        YoutubeInstallationWorker(context, workerParameters()).doWork()
        val reminder = posted(YoutubeIntegrationNotifier.NOTIFICATION_ID)!!
        // The reminder opens the web-app checklist activity.
        assertEquals(BlockWebAppChecklistActivity::class.java.name, shadowOf(reminder.contentIntent).savedIntent.component!!.className)

        manager.cancelAll()
        // Under this runner's Android version the worker must post nothing; the test name ties
        // this reminder to old Android only.
        CaCertInstallationWorker(context, workerParameters()).doWork()
        assertNull(posted(CaCertNotifier.NOTIFICATION_ID))
    }

    /** Delivers a push as FCM does: to the push service that the manifest resolves. */
    private fun push(vararg data: Pair<String, String>) {
        // Looks the service up by the FCM messaging action within this package, so the test uses
        // whichever class the manifest declares; resolved!! fails if none does.
        val resolved = context.packageManager.resolveService(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.packageName), 0)
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(Class.forName(resolved!!.serviceInfo.name) as Class<FirebaseMessagingService>).create().get()
        // Each pair becomes a string extra of the wrapped bundle, so "from" reaches the service as
        // the message's sender topic.
        service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } }))
    }

    /** The user turns on "Allow push notifications" in settings. */
    private fun allowPushes() {
        // setup takes the activity to resumed, and the idle lets the fragment commit before it is
        // looked up by its tag.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, Intent(context, SettingsActivity::class.java)).setup().get()
        ShadowLooper.idleMainLooper()
        (settings.supportFragmentManager.findFragmentByTag("com.selvolio.SETTINGS_FRAGMENT") as PreferenceFragmentCompat)
            .findPreference<Preference>(context.getString(R.string.core_pref_allow_push_notifications))!!.performClick()
    }

    @Test
    fun updatePushLeadsToTheNewestDownload() {
        allowPushes()
        push("from" to FirebasePushService.UPDATE_TOPIC, "title" to "Update available", "body" to "Tap to download")
        val update = posted(DownloadUpdateReceiver.NOTIFICATION_ID)!!
        assertEquals(NotificationChannelCreator.UPDATE_CHANNEL_ID, update.channelId)
        // Opening the notification must start an ACTION_VIEW of the download and remove the
        // notification.
        update.contentIntent.send()
        ShadowLooper.idleMainLooper()
        val download = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, download.action)
        // The push carries only a title and body, yet the link names build 402, so the download
        // target does not come from the push text.
        assertEquals(FirebasePushService.DOWNLOAD_URL + "Adblock-Mobile-1.10.402-release.apk", download.dataString)
        assertNull(posted(DownloadUpdateReceiver.NOTIFICATION_ID))
    }

    @Test
    fun updateWorkerNotifiesOnlyOfABuildNewerThanTheInstalledOne() {
        // Edits the PackageInfo that Robolectric reports for the app, so the worker reads the
        // version code set here.
        val installed = shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
        // With build 402 installed, the same build the download link names, the worker must stay
        // silent.
        installed.versionCode = 402
        UpdateAvailableWorker(context, workerParameters()).doWork()
        assertNull(posted(DownloadUpdateReceiver.NOTIFICATION_ID))
        // At 398 the installed build is older, so the worker must post its own update
        // notification.
        installed.versionCode = 398
        UpdateAvailableWorker(context, workerParameters()).doWork()
        assertEquals("Adblock Update Available", posted(DownloadUpdateReceiver.NOTIFICATION_ID)!!.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    }

    @Test
    fun webAppPushOpensItsAppWithTheVariantOnlyWhenPushesAreAllowed() {
        // The same push is sent before and after allowing pushes, so the first must post nothing
        // and the second must post.
        push("web_app" to "Reddit", FirebasePushService.PUSH_NOTIFICATION_VARIANT to "b", "title" to "Reddit, ad-free")
        assertNull(posted(FirebasePushService.WEB_APP_NOTIFICATION_ID))
        allowPushes()
        push("web_app" to "Reddit", FirebasePushService.PUSH_NOTIFICATION_VARIANT to "b", "title" to "Reddit, ad-free")
        val opened = shadowOf(posted(FirebasePushService.WEB_APP_NOTIFICATION_ID)!!.contentIntent).savedIntent
        assertEquals(RedditActivity::class.java.name, opened.component!!.className)
        // The variant "b" from the push data goes on as an extra of the intent that opens
        // RedditActivity.
        assertEquals("b", opened.getStringExtra(FirebasePushService.PUSH_NOTIFICATION_VARIANT))

    }
}
