/*
 * Drives the settings screen under Robolectric. Each test builds a SettingsActivity with an
 * extra_type intent extra and idles the main looper so posted work runs. It then clicks rows of
 * the preference fragment tagged com.selvolio.SETTINGS_FRAGMENT and checks the next started
 * activity, the shared Config singleton, dialogs or views. StubServer starts once for the class,
 * before any test, so rows and services that reach the network get answers. The last test calls
 * the log uploader directly: it must fail with IOException while the engine log file is absent,
 * and succeed once a line has been written.
 */
package com.selvolio.android.ui.settings

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.ViewGroup
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.SwitchPreference
import androidx.work.WorkManager
import com.melvinia.beacon.internal.domain.config.BeaconConfigActivity
import com.selvolio.android.Host
import com.selvolio.android.PhoneTestRunner
import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.data.Installation
import com.selvolio.android.data.webapp.WebAppAvailable
import com.selvolio.android.service.worker.PauseExpirationWorker
import com.selvolio.android.ui.DownloadUpdateActivity
import com.selvolio.android.ui.InstallCaCertActivity
import com.selvolio.android.ui.SettingsActivity
import com.selvolio.android.ui.blacklist.BlacklistSelectionActivity
import com.selvolio.android.ui.web_app_launcher.BlockWebAppChecklistActivity
import com.selvolio.android.util.TimeUtils
import com.selvolio.android.util.logging.LogUploader
import com.selvolio.android.view.ShareMenuView
import com.selvolio.android.vpn.CharonVpnLog
import com.selvolio.android.vpn.CharonVpnService
import com.selvolio.stubserver.StubServer
import java.io.File
import java.io.IOException
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The settings screen as the main screen's settings tab opens it: each row and where it leads. */
@RunWith(PhoneTestRunner::class)
class SettingsTest {
    companion object {
        @JvmStatic @BeforeClass fun server() = StubServer.start()
    }

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The same Config singleton the screen writes to, so assertions read exactly what a click
     * stored.
     */
    private val config = Config.getInstance(app)

    /**
     * Advances the paused main looper by 100 ms, running every task posted or delayed within that
     * window; without it, work a click posts would not have run when the next assertion reads its
     * effect.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * setup() takes the activity through create, start, resume and visible before the looper is
     * idled once.
     */
    private fun open(type: Int = SettingsActivity.TYPE_SETTINGS): SettingsActivity {
        val intent = Intent(app, SettingsActivity::class.java).putExtra("extra_type", type)
        val activity = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    /**
     * The !! turns an absent key into a NullPointerException, so assertions that a row is missing
     * call findPreference themselves instead.
     */
    private fun SettingsActivity.row(key: String): Preference =
        (supportFragmentManager.findFragmentByTag("com.selvolio.SETTINGS_FRAGMENT") as PreferenceFragmentCompat).findPreference(key)!!

    /** Taps the row and gives the screen it started. */
    private fun SettingsActivity.tap(key: String): Intent {
        row(key).performClick()
        idle()
        // nextStartedActivity removes the head of the shadow's started-activity queue and gives
        // null if nothing was started, so each tap reads only what its own click launched while
        // earlier starts have been consumed.
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun rowsOpenTheirScreens() {
        val settings = open()
        // component!! throws when the started intent is implicit, so this helper suits only rows
        // that name their target class.
        fun opens(key: String) = settings.tap(key).component!!.className

        assertEquals(BlacklistSelectionActivity::class.java.name, opens(app.getString(R.string.core_pref_blacklist)))
        assertEquals(InstallCaCertActivity::class.java.name, opens("install_certs"))
        assertEquals(BlockWebAppChecklistActivity::class.java.name, opens(app.getString(R.string.core_pref_youtube_setup)))
        assertEquals(DownloadUpdateActivity::class.java.name, opens(app.getString(R.string.core_pref_download_update)))
        // The faq and contact rows both lead to the same config activity.
        assertEquals(BeaconConfigActivity::class.java.name, opens("faq"))
        assertEquals(BeaconConfigActivity::class.java.name, opens("contact"))
        val icons = settings.tap(app.getString(R.string.core_pref_launcher_icons))
        // The icons row reopens SettingsActivity itself; 0 is what getIntExtra gives when the
        // extra is missing, so it cannot pass by default.
        assertEquals(SettingsActivity.TYPE_ICON, icons.getIntExtra("extra_type", 0))
        assertEquals("market://details?id=com.selvolio.android", settings.tap("rate_our_app").dataString)
        assertEquals(Intent.ACTION_VIEW, settings.tap("privacy").action)

        // This row starts for a result, which the shadow records in a separate queue from plain
        // starts, so tap cannot be used here.
        settings.row(app.getString(R.string.core_pref_block_vpn_notification)).performClick()
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(settings).nextStartedActivityForResult.intent.action)
        // Access is granted in system settings and the screen is rebuilt (rotated) before the result comes back: it
        // shows one settings list, without the row, and takes the result (the row's request code, 11245).
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationPolicyAccessGranted(true)
        val rotated = Robolectric.buildActivity(SettingsActivity::class.java, settings.intent).setup()
        rotated.recreate()
        idle()
        // Counting every preference fragment catches a fragment being added again on top of the
        // one restored after recreate; that would make the size 2.
        val fragments = rotated.get().supportFragmentManager.fragments.filterIsInstance<PreferenceFragmentCompat>()
        assertEquals(1, fragments.size)
        assertNull(fragments[0].findPreference<Preference>(app.getString(R.string.core_pref_block_vpn_notification)))
        // The result is handed straight to the restored fragment with no data intent.
        fragments[0].onActivityResult(11245, Activity.RESULT_OK, null)
        // Share opens no activity: it adds a ShareMenuView into the content frame, found by
        // scanning that frame's direct children.
        settings.row("share").performClick()
        val content = settings.findViewById<ViewGroup>(android.R.id.content)
        assertTrue((0 until content.childCount).any { content.getChildAt(it) is ShareMenuView })
        settings.row(app.getString(R.string.core_pref_pause)).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun rowsKeepTheirSettingsAndShowTheAccount() {
        val settings = open()
        assertEquals(Installation.getInstance(app).id(), settings.row("account_id").summary)
        assertEquals("1.9.398", settings.row("version").summary)
        // With no subscription expiration stored, the advanced category leaves its expiration row
        // out.
        assertNull((settings.row(app.getString(R.string.core_pref_category_advanced)) as PreferenceGroup)
            .findPreference<Preference>(app.getString(R.string.core_pref_subscription_expiration)))
        // Five taps on the version row must leave simpleAdblockAllApps false.
        repeat(5) { settings.row("version").performClick() }
        assertFalse(config.simpleAdblockAllApps)

        settings.row(app.getString(R.string.core_pref_allow_push_notifications)).performClick()
        assertTrue(config.allowPushNotifications)
        // The tutorial row sets forceRunIntro and finishes this screen, so the next check builds a
        // fresh one.
        settings.row("intro_tutorial").performClick()
        assertTrue(config.forceRunIntro)
        assertTrue(settings.isFinishing)

        // An expiry one minute ahead (now plus 60,000 ms) is written before a new screen is
        // opened, and that screen must include the row.
        config.write(app, "subscription_expiration", System.currentTimeMillis() + 60_000)
        assertNotNull(open().row(app.getString(R.string.core_pref_subscription_expiration)))
    }

    @Test
    fun theEnableSwitchTurnsTheVpnOnAndOff() {
        val settings = open()
        // Polls up to 100 times, sleeping 20 ms and idling each round, until the activity's
        // service field is set, since the switch needs it.
        repeat(100) { if (settings.service == null) { Thread.sleep(20); idle() } }
        val enable = settings.row(app.getString(R.string.core_pref_enable))

        enable.performClick()
        // Runs the service starts and stops the click requested, so Config and
        // CharonVpnService.configuration are read after they have taken effect.
        Host.runStartedServices()
        assertTrue(config.isVpnOn)
        assertNotNull(CharonVpnService.configuration)

        // A pause's expiry is pending: once the switch turns the VPN off, it must not turn it back on.
        config.write(app, "pause_expiration", TimeUtils.currentTimeInSeconds() + 600)
        // The worker is scheduled, so unique work exists that switching the VPN off has to end.
        PauseExpirationWorker.schedule(app)
        enable.performClick()
        Host.runStartedServices()
        assertFalse(config.isVpnOn)
        assertNull(CharonVpnService.configuration)
        // Every work item under the pause worker's unique name must have reached a finished state
        // once the switch turns the VPN off.
        assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork(PauseExpirationWorker.WORK_NAME).get().all { it.state.isFinished })
    }

    @Test
    fun launcherIconSwitchesShowAndHideTheWebAppIcons() {
        val icons = open(SettingsActivity.TYPE_ICON)
        val fragment = icons.supportFragmentManager.findFragmentByTag("com.selvolio.SETTINGS_FRAGMENT") as PreferenceFragmentCompat
        val category = fragment.findPreference<PreferenceGroup>(app.getString(R.string.core_pref_icon_support_category))!!
        // There is one switch per WebAppAvailable value.
        assertEquals(WebAppAvailable.values().size, category.preferenceCount)

        // The cast expects every child of the category to be a SwitchPreference, and first throws
        // NoSuchElementException if no row has that title.
        val twitch = (0 until category.preferenceCount).map { category.getPreference(it) as SwitchPreference }.first { it.title == "Twitch" }
        twitch.performClick()
        // The switch stores its state under core_pref_icon_twitch; false is the value read when
        // nothing was stored.
        assertTrue(config.getSharedPreference(app).getBoolean(app.getString(R.string.core_pref_icon_twitch), false))
        assertEquals(app.getString(R.string.core_settings_changed_icon), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theEngineLogReachesTheServerOnlyWhenThereIsOne() {
        File(CharonVpnLog.getPath(app)).delete()
        // The catch takes only IOException: if the upload returns normally, the AssertionError
        // thrown below is not caught and fails the test.
        try {
            LogUploader().uploadThroughApi(app, "settings-debug")
            throw AssertionError("a missing log was sent")
        } catch (expected: IOException) {
        }
        CharonVpnLog.write(app, "tunnel up")
        // With a line written to the log, the same call must complete without throwing.
        LogUploader().uploadThroughApi(app, "settings-debug")
    }
}
