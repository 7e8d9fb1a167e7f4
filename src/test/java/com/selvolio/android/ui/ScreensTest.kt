/*
 * Opens single screens of the app with Robolectric, StubServer running, and checks their results,
 * started intents and stored settings. Before each test, a WorkManager built for this test's
 * Application is installed; after each, any CA certificate a test installed is removed. Neither
 * therefore carries over to the next test. waitUntil alternates main-looper runs and short sleeps
 * until a condition holds, for work done on other threads. views walks the whole window, so next
 * can find the tutorial button currently shown. pauseWork reads the unique work that ends a VPN
 * pause, which the two pause tests start and cancel.
 */
package com.selvolio.android.ui

import android.app.Activity
import android.content.Intent
import android.preference.PreferenceManager
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.melvinia.beacon.ManifestProvidersTestRunner
import com.selvolio.android.R
import com.selvolio.android.SelvolioApplication
import com.selvolio.android.adapter.RegionAdapter
import com.selvolio.android.data.Config
import com.selvolio.android.data.db.GameFeature
import com.selvolio.android.data.db.GameTier
import com.selvolio.android.data.db.VpnDatabase
import com.selvolio.android.service.worker.PauseExpirationWorker
import com.selvolio.android.ui.gamification.MembershipStatusActivity
import com.selvolio.android.ui.gamification.TierDescriptionActivity
import com.selvolio.android.ui.web_app_launcher.InstalledCaCert
import com.selvolio.android.util.PromotionUtils
import com.selvolio.android.util.TimeUtils
import com.selvolio.android.util.vpn.VpnPauseExpirationCheck
import com.selvolio.android.view.preference.PauseVpnSwitch
import com.selvolio.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(ManifestProvidersTestRunner::class)
class ScreensTest {
    companion object {
        /**
         * Started once, before the first test of the class.
         */
        @JvmStatic @BeforeClass fun server() = StubServer.start()
    }

    private val context = RuntimeEnvironment.getApplication()
    private val config = Config.getInstance(context)

    /**
     * WorkManager is one per process, while Robolectric makes a new Application for each test: it is made anew here
     * with the Application's configuration, so that its workers run in this test's Application.
     */
    @Before
    fun workManagerOfThisApplication() {
        // The cast requires the Application to be a SelvolioApplication, and its WorkManager
        // configuration also supplies the task executor.
        val configuration = (context as SelvolioApplication).workManagerConfiguration
        // setDelegate makes WorkManager.getInstance return this instance for the rest of the test.
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, configuration, WorkManagerTaskExecutor(configuration.taskExecutor)))
    }

    @After
    fun removeCert() { InstalledCaCert.remove() }

    /**
     * Without an intent, an explicit one for the activity class is used. setup() runs create,
     * start and resume.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent ?: Intent(context, type)).setup().get()

    /**
     * Runs pending main-looper work before each check, then sleeps 20 ms. After 500 rounds, about
     * 10 s, it fails with "timed out".
     */
    private fun waitUntil(condition: () -> Boolean) {
        repeat(500) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /**
     * A lazy pre-order walk that includes the view itself. A root R with a group A holding B, then
     * C, yields R, A, B, C.
     */
    private fun views(view: View): Sequence<View> = if (view is ViewGroup)
        sequenceOf(view) + (0 until view.childCount).asSequence().flatMap { views(view.getChildAt(it)) } else sequenceOf(view)

    /** The next button of the tutorial page now shown (each page has its own). */
    private fun next(activity: Activity) = views(activity.window.decorView).first { it.id == R.id.tutorial_next_button && it.isShown }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Blocks on the future until WorkManager lists every entry of the unique pause work.
     */
    private fun pauseWork() = WorkManager.getInstance(context).getWorkInfosForUniqueWork(PauseExpirationWorker.WORK_NAME).get()

    @Test
    fun pauseForTenMinutesThenTheVpnResumesWhenThePauseEnds() {
        config.write(context, "vpn_enabled", true)
        val pause = open(PauseVpnActivity::class.java)
        // Picking ten minutes closes the pause screen.
        pause.findViewById<View>(R.id.ten_mins).performClick()

        assertTrue(pause.isFinishing)
        // The expiry is stored in seconds. Ten minutes is 600, or 599 when a second boundary
        // passes between the write and this read.
        assertTrue(config.pauseExpiration - TimeUtils.currentTimeInSeconds() in 599..600)
        // Exactly one expiry is held, waiting.
        val expiry = pauseWork().single()
        assertEquals(WorkInfo.State.ENQUEUED, expiry.state)

        // The pause ends: WorkManager runs the expiry it holds.
        (WorkManager.getInstance(context) as WorkManagerImpl).startWork(expiry.id.toString())
        // isFinished is true for succeeded, failed and cancelled work alike.
        waitUntil { pauseWork().single().state.isFinished }
        assertFalse(VpnPauseExpirationCheck.isPaused(context))
        assertTrue(config.isVpnOn)
    }

    @Test
    fun aPauseFromSettingsEndedEarlyCancelsItsExpiry() {
        // The switch gets the app's screen theme through a ContextThemeWrapper.
        val switch = PauseVpnSwitch(ContextThemeWrapper(context, R.style.core_ScreenTheme))
        // Calling the listener acts as the user turning the switch on. It opens a dialog of pause
        // lengths, and item 1 is picked next.
        switch.onPreferenceChangeListener!!.onPreferenceChange(switch, true)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)

        assertTrue(switch.isChecked)
        // Item 1 gives an hour: 3600 s, or 3599 across a second boundary.
        assertTrue(config.pauseExpiration - TimeUtils.currentTimeInSeconds() in 3599..3600)
        // Only ENQUEUED entries are counted, and exactly one waiting expiry is expected.
        assertEquals(1, pauseWork().count { it.state == WorkInfo.State.ENQUEUED })

        // Turns the switch off before the hour ends.
        switch.onPreferenceChangeListener!!.onPreferenceChange(switch, false)
        assertFalse(switch.isChecked)
        assertFalse(VpnPauseExpirationCheck.isPaused(context))
        // Every entry of the unique pause work ends up cancelled.
        assertTrue(pauseWork().all { it.state == WorkInfo.State.CANCELLED })
    }

    @Test
    fun termsGateDeclinedThenAccepted() {
        val declined = open(TermsAndConditionsActivity::class.java)
        // Declining returns RESULT_CANCELED, closes the screen and leaves the terms unaccepted.
        declined.findViewById<View>(R.id.cancel_button).performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(declined).resultCode)
        assertTrue(declined.isFinishing)
        assertFalse(config.acceptedTermsAndConditons)

        val accepted = open(TermsAndConditionsActivity::class.java)
        assertFalse(accepted.findViewById<View>(R.id.tutorial_next_button).isShown)
        // Continuing returns RESULT_OK and stores the acceptance.
        accepted.findViewById<View>(R.id.continue_button).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(accepted).resultCode)
        assertTrue(config.acceptedTermsAndConditons)
    }

    @Test
    fun rateItIsShownOnceAfterFourDays() {
        // The main screen checks on each start.
        val main = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Two checks at the current install time start nothing.
        PromotionUtils.checkPromotions(main)
        PromotionUtils.checkPromotions(main)
        assertNull(shadowOf(main).nextStartedActivity)

        // Four days and one minute since install, just past four days.
        config.write(context, "install_time", TimeUtils.now - 4 * TimeUtils.ONE_DAY - TimeUtils.ONE_MINUTE)
        // The third check opens RateItActivity, and a fourth opens nothing, so the screen is shown
        // only once.
        PromotionUtils.checkPromotions(main)
        val shown = shadowOf(main).nextStartedActivity
        assertEquals(RateItActivity::class.java.name, shown.component!!.className)
        PromotionUtils.checkPromotions(main)
        assertNull(shadowOf(main).nextStartedActivity)

        val rateIt = open(RateItActivity::class.java, shown)
        next(rateIt).performClick()
        // The next button opens this package's store page and closes the screen.
        assertEquals("market://details?id=" + context.packageName, shadowOf(rateIt).nextStartedActivity.dataString)
        assertTrue(rateIt.isFinishing)
    }

    @Test
    fun caCertFlowStartsTheInstallerAndReturnsOk() {
        // Opened the way settings opens it; reportCertInstallation is set on opening.
        val activity = open(InstallCaCertActivity::class.java, InstallCaCertActivity.getIntent(context, "SETTINGS"))
        assertTrue(config.reportCertInstallation)
        // Two tutorial pages, each with its own next button, come before the installer.
        next(activity).performClick()
        next(activity).performClick()

        val installer = shadowOf(activity).nextStartedActivityForResult
        assertEquals("android.credentials.INSTALL", installer.intent.action)
        assertEquals("test cert", installer.intent.getStringExtra("name"))
        // Even when the installer is cancelled, the screen returns RESULT_OK and finishes.
        shadowOf(activity).receiveResult(installer.intent, Activity.RESULT_CANCELED, null)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)

        // With a certificate installed, the screen finishes as soon as it opens.
        InstalledCaCert.install()
        assertTrue(open(InstallCaCertActivity::class.java).isFinishing)
    }

    @Test
    fun blockNotificationOpensNotificationAccessAndReturnsOk() {
        val activity = open(BlockNotificationActivity::class.java, BlockNotificationActivity.getIntent(context))
        // Next shows the warning toast and opens notification listener settings for result.
        next(activity).performClick()
        assertEquals(context.getString(R.string.core_block_vpn_notification_warning), ShadowToast.getTextOfLatestToast())

        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.intent.action)
        // A cancelled settings screen still gives RESULT_OK.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun securityChecklistReflectsVpnCertificateAndPushStates() {
        config.write(context, "vpn_enabled", true)
        InstalledCaCert.install()
        val activity = open(SecurityTestActivity::class.java)
        // With the VPN on and a certificate installed, both of those actions are hidden.
        assertEquals(View.GONE, activity.actionTurnOnVpn.visibility)
        assertEquals(View.GONE, activity.actionInstallCerts.visibility)
        assertEquals(View.VISIBLE, activity.actionSpeedTest.visibility)
        assertEquals(View.VISIBLE, activity.actionPushNotifications.visibility)

        // Allowing push notifications writes the flag to Config and to default preferences and
        // hides the action; its animation shows later.
        activity.actionPushNotifications.performClick()
        assertTrue(config.allowPushNotifications)
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("allow_push_notifications", false))
        assertEquals(View.GONE, activity.actionPushNotifications.visibility)
        waitUntil { activity.animPushNotifications.visibility == View.VISIBLE }

        // Under a day of use the speed test is locked: the silver tier is shown instead.
        activity.actionSpeedTest.performClick()
        val tier = shadowOf(activity).nextStartedActivity
        assertEquals(TierDescriptionActivity::class.java.name, tier.component!!.className)
        assertEquals("silver", tier.getStringExtra(TierDescriptionActivity.ARG_OPEN_TO_LEVEL))
    }

    @Test
    fun speedTestPingsTheRegionsListsThemAndSwitchesToThePickedOne() {
        val activity = open(SpeedTestActivity::class.java)
        val presenter = activity.presenter
        // Starting disables the button until the run ends.
        presenter.startButton.performClick()
        assertFalse(presenter.startButton.isEnabled)

        // Results arrive from other threads, so the test waits for the first row.
        waitUntil { presenter.speedTestResults.adapter!!.itemCount > 0 }
        val regions = (presenter.speedTestResults.adapter as RegionAdapter).regions
        assertEquals(listOf("US East", "US West", "Germany", "Japan"), regions.map { it.name })
        assertTrue(regions.all { it.ping > 0.0 })
        val progress = activity.findViewById<ProgressBar>(R.id.speed_test_progress)
        // A maximum of 16, with the bar hidden once the run is done.
        assertEquals(16, progress.max)
        assertEquals(View.GONE, progress.visibility)
        assertTrue(presenter.startButton.isEnabled)

        // A row used for a region whose ping failed (negative) shows the ping again when it is reused for one that answered.
        val adapter = presenter.speedTestResults.adapter as RegionAdapter
        // A row of view type 0, bound first to Japan with a failed ping, then to US East.
        val row = adapter.createViewHolder(presenter.speedTestResults, 0)
        regions[3].ping = -1.0
        adapter.bindViewHolder(row, 3)
        adapter.bindViewHolder(row, 0)
        // Reused for a region that answered, the ping view is back to weight 1. Its text is half
        // the ping, cut to whole ms: a ping of 85.0 shows "42 ms".
        assertEquals(1f, (row.pingTextView.layoutParams as LinearLayout.LayoutParams).weight)
        assertEquals("${(regions[0].ping / 2).toInt()} ms", row.pingTextView.text.toString())

        // The region dialog comes back after a rotation.
        val rotated = Robolectric.buildActivity(SpeedTestActivity::class.java).setup()
        ChooseRegionDialogFragment(regions, presenter).show(rotated.get().fragmentManager, "regions")
        rotated.get().fragmentManager.executePendingTransactions()
        rotated.recreate()
        assertTrue(rotated.get().fragmentManager.findFragmentByTag("regions") is ChooseRegionDialogFragment)

        // Position 2 is Germany in the order above. Picking it stores the gateway and name and
        // closes the first screen.
        presenter.speedTestResults.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals("de-fra.vpn.example", config.gateway)
        assertEquals("Germany", config.gatewayName)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun tierScreensShowTheTierItsProgressAndEachTiersFeatures() {
        val db = VpnDatabase.getInstance(context)
        // The tables are filled on a separate thread, joined before going on, so the rows exist
        // before the screen opens.
        Thread {
            db.gameTierDao().deleteAll()
            db.gameFeatureDao().deleteAll()
            db.gameTierDao().save(listOf(GameTier("bronze", 0, 1), GameTier("silver", 2, 2), GameTier("gold", 7, 3)))
            val silver = db.gameTierDao().list().first { it.name == "silver" }
            // Silver's primary key is read back after saving, then used for its one feature.
            db.gameFeatureDao().save(GameFeature.Feature.RegionSelection.toGameFeature(silver.primaryKey))
        }.apply { start(); join() }
        config.getSharedPreference(context).edit().putLong("total_vpn_usage_time", TimeUtils.ONE_DAY).commit()

        val status = open(MembershipStatusActivity::class.java)
        val tiers = status.findViewById<LinearLayout>(R.id.membership_tiers)
        // The three tier rows are built after the screen opens.
        waitUntil { tiers.childCount == 3 }
        assertEquals("Your tier: Bronze", text(status, R.id.membership_current_tier))
        assertEquals(50, status.findViewById<ProgressBar>(R.id.membership_progress).progress)
        // The second row, silver, starts its description screen.
        tiers.getChildAt(1).performClick()

        val description = open(TierDescriptionActivity::class.java, shadowOf(status).nextStartedActivity)
        waitUntil { text(description, R.id.tier_name) == "Silver" }
        assertEquals("Region selection", text(description, R.id.tier_features))
        // Next moves to Gold, the last tier, where next is disabled.
        description.findViewById<View>(R.id.tier_next).performClick()
        assertEquals("Gold", text(description, R.id.tier_name))
        assertFalse(description.findViewById<View>(R.id.tier_next).isEnabled)
    }
}
