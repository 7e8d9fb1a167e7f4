/*
 * Opens MainActivity from the launcher intent, with StubServer running, and checks what the user
 * sees and what the app stores. open writes the terms flag, builds the activity and waits for its
 * state service. turnOn plays through the VPN permission and adds a VPN network. switchPhone wipes
 * preferences and files and runs Application.onCreate again, so that one test can act as several
 * installs. Views are found by id, or by type through a depth-first walk of the content view. The
 * helpers share Config, the connectivity shadow and the main looper, so the order of steps inside
 * a test matters.
 */
package com.selvolio.android.ui

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Network
import android.net.Uri
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selvolio.android.Host
import com.selvolio.android.Host.waitFor
import com.selvolio.android.PhoneTestRunner
import com.selvolio.android.R
import com.selvolio.android.VpnApplication
import android.preference.PreferenceManager
import com.selvolio.android.data.Config
import com.selvolio.android.data.Installation
import com.selvolio.android.data.db.QuickLaunch
import com.selvolio.android.util.FirstInstall
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import com.selvolio.android.dialog.EnableNetworkDialog
import com.selvolio.android.ui.gamification.TierDescriptionActivity
import com.selvolio.android.util.TimeUtils
import com.selvolio.android.util.billing.ProductAvailable
import com.selvolio.android.util.getResourceProvider
import com.selvolio.android.util.vpn.VpnConnector
import com.selvolio.android.view.CutoutView
import com.selvolio.android.view.GridRegionView
import com.selvolio.android.view.MaterialTooltip
import com.selvolio.android.view.QuickLaunchTarget
import com.selvolio.android.view.ShareMenuView
import com.selvolio.android.vpn.CharonVpnService
import com.selvolio.stubserver.StubServer
import com.github.mikephil.charting.charts.LineChart
import io.branch.referral.Branch
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowVpnService

/** The main screen, as the launcher opens it, with the engine stand-in and the server stand-in behind it. */
@RunWith(PhoneTestRunner::class)
class MainScreenTest {
    companion object {
        /**
         * Started once, before the first test of the class.
         */
        @JvmStatic @BeforeClass fun server() = StubServer.start()
    }

    private val app: Application = RuntimeEnvironment.getApplication()
    private val config = Config.getInstance(app)
    private val connectivity = app.getSystemService(ConnectivityManager::class.java)
    /**
     * One Network object per test: turnOn adds it with VPN transport, and the disconnect step
     * removes that same object.
     */
    private val vpnNetwork: Network = ShadowNetwork.newInstance(99)
    /**
     * The expected app name, state texts and screen colors are read from here rather than spelled
     * out in the tests.
     */
    private val provider = getResourceProvider(app)
    private val colors = provider.vpnUiColors
    private val states = provider.vpnUiStrings

    /**
     * Advances the main looper by the given simulated time, or 100 ms when no value is passed.
     */
    private fun idle(millis: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * The terms flag is written before the activity is built, so it is in place at creation. With
     * acceptedTerms false, the launch asks for the terms first.
     */
    private fun open(acceptedTerms: Boolean = true, link: String? = null): MainActivity {
        config.write(app, "accepted_terms_and_conditions", acceptedTerms)
        // The launcher's intent for this package, with the link as its data URI, or no data when
        // link is null. The !! fails the test if the package has no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.setData(link?.let { Uri.parse(it) })
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        // Returns only once the activity holds its state service, because most taps are tested
        // with that service bound.
        waitFor("VPN state service") { activity.serviceController.stateService != null }
        return activity
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun MainActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * The screen color is the background of the view around vpn_screen. A background that is not a
     * ColorDrawable makes the cast throw.
     */
    private fun MainActivity.screenColor() = ((findViewById<View>(R.id.vpn_screen).parent as View).background as ColorDrawable).color
    private fun MainActivity.content() = findViewById<ViewGroup>(android.R.id.content)
    /**
     * Depth-first, with each child followed by its own descendants and the group itself left out.
     * Content holding A, a group with B, then C gives A, B, C.
     */
    private fun ViewGroup.descendants(): List<View> =
        (0 until childCount).map { getChildAt(it) }.flatMap { listOf(it) + (it as? ViewGroup)?.descendants().orEmpty() }
    /**
     * Reified, so the type is checked at run time. For example, all<GridRegionView>() keeps only
     * the region views, in walk order.
     */
    private inline fun <reified T : View> ViewGroup.all(): List<T> = descendants().filterIsInstance<T>()

    /** The user taps the power button and allows the VPN; the phone then has a VPN network while the tunnel is up. */
    private fun turnOn(activity: MainActivity) {
        // With a non-null prepare result, VpnService.prepare reports that permission is still
        // needed, so the click starts the permission screen for result.
        ShadowVpnService.setPrepareResult(Intent())
        activity.findViewById<View>(R.id.enable_vpn).performClick()
        val permission = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AbstractMainActivity.PREPARE_VPN_SERVICE_RESULT, permission.requestCode)
        // Cleared again, so that later prepare calls report the VPN as allowed.
        ShadowVpnService.setPrepareResult(null)
        // The phone gains the VPN network, carrying the active network's info and VPN transport,
        // before the permission result arrives.
        shadowOf(connectivity).addNetwork(vpnNetwork, connectivity.activeNetworkInfo)
        shadowOf(connectivity).setNetworkCapabilities(vpnNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_VPN) })
        // Delivers RESULT_OK for the permission request, as when the user allows the VPN.
        shadowOf(activity).receiveResult(permission.intent, Activity.RESULT_OK, null)
        // Started services and a second of looper time run after the result, before callers check
        // the connected state.
        Host.runStartedServices()
        idle(1000)
    }

    @Test
    fun opensFromTheLauncherAndAsksForTheTermsFirst() {
        val activity = open(acceptedTerms = false)
        // Without accepted terms, the launch starts TermsAndConditionsActivity for result while
        // the main screen still lays itself out behind it.
        assertEquals(TermsAndConditionsActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)

        assertEquals(provider.appName, activity.text(R.id.app_name))
        assertEquals(states.stateDisconnected, activity.text(R.id.status_text_view))
        assertEquals(app.getString(R.string.core_connect_to_vpn, provider.appName), activity.text(R.id.action_text))
        assertEquals(5, activity.findViewById<ViewGroup>(R.id.bottom_bar).childCount)
        // Regions are filled in after launch, so the test waits for the holder before searching
        // it.
        waitFor("regions") { activity.findViewById<ViewGroup>(R.id.region_holder).childCount > 0 }
        assertTrue(activity.findViewById<ViewGroup>(R.id.region_holder).all<GridRegionView>().any { it.region.name == "Germany" })
        assertTrue(activity.shown(R.id.youtube_card_view))
    }

    @Test
    fun turnsTheVpnOnThroughTheEngineAndOffAgain() {
        val activity = open()
        turnOn(activity)
        // The engine's configuration uses the gateway that the application holds.
        assertEquals((app as VpnApplication).gateway, CharonVpnService.configuration!!.gateway)
        assertEquals(states.stateConnected, activity.text(R.id.status_text_view))
        assertEquals(colors.vpnOn, activity.screenColor())
        assertTrue(activity.shown(R.id.pause_button))
        assertFalse(activity.shown(R.id.action_text))
        assertTrue(config.isVpnOn)
        // The first connection asks for notification access, on a phone with no browser app too.
        waitFor("the notification access screen") {
            // Each poll takes started activities off the app's queue until one is the notification
            // access screen or the queue is empty. Intents taken off are gone for any later check.
            generateSequence { shadowOf(app).nextStartedActivity }.any { it.component?.className == BlockNotificationActivity::class.java.name }
        }

        // Opened again while the VPN runs, a tap before the state service is bound leaves the VPN on.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Nulls the state service, as if the tap came before binding.
        again.serviceController.stateService = null
        again.findViewById<View>(R.id.enable_vpn).performClick()
        assertTrue(config.isVpnOn)

        // Stops the tunnel, then removes the VPN network the phone had while the tunnel was up.
        VpnConnector.disconnectVpn(activity, true)
        shadowOf(connectivity).removeNetwork(vpnNetwork)
        Host.runStartedServices()
        idle(1000)
        // Stopping clears the engine's configuration.
        assertNull(CharonVpnService.configuration)
        assertEquals(states.stateDisconnected, activity.text(R.id.status_text_view))
        assertEquals(colors.vpnOff, activity.screenColor())
        assertFalse(activity.shown(R.id.pause_button))
        assertTrue(activity.shown(R.id.action_text))
    }

    @Test
    fun aRegionIsLockedBelowADayOfUseAndThenSwitchesTheVpn() {
        val activity = open()
        turnOn(activity)
        val holder = activity.findViewById<ViewGroup>(R.id.region_holder)
        waitFor("regions") { holder.all<GridRegionView>().any { it.region.name == "Germany" } }
        // With no usage time stored, tapping Germany opens the tier description at silver instead
        // of switching regions.
        holder.all<GridRegionView>().first { it.region.name == "Germany" }.performClick()
        val tiers = shadowOf(app).nextStartedActivity
        assertEquals(TierDescriptionActivity::class.java.name, tiers.component!!.className)
        assertEquals("silver", tiers.getStringExtra("arg_open_to_level"))

        // Two days of use, above the one-day lock. commit() writes at once, so the next tap sees
        // the value.
        config.getSharedPreference(app).edit().putLong("total_vpn_usage_time", 2 * TimeUtils.ONE_DAY).commit()
        holder.all<GridRegionView>().first { it.region.name == "Germany" }.performClick()
        // Two rounds of started services and looper time run before the switch is checked.
        Host.runStartedServices()
        idle(600)
        Host.runStartedServices()
        idle(1000)
        assertEquals("Germany", config.gatewayName)
        assertEquals("de-fra.vpn.example", CharonVpnService.configuration!!.gateway)
        assertEquals(states.stateConnected, activity.text(R.id.status_text_view))
        // The badge on Germany's tile can appear later than the switch, so the test waits for it.
        waitFor("region marked") {
            holder.all<GridRegionView>().any { it.region.name == "Germany" && it.findViewById<View>(R.id.badge).visibility == View.VISIBLE }
        }
    }

    @Test
    fun aReferralRaisesTheTierAtTheFirstConnection() {
        config.write(app, "install_time", TimeUtils.now)
        val activity = open()
        // Waits until the first-time key in default preferences turns true, and only then posts
        // the referral.
        waitFor("this install on the server") { PreferenceManager.getDefaultSharedPreferences(app).getBoolean(FirstInstall.FIRST_TIME_KEY, false) }
        // A friend installs the app through this install's link.
        val referral = "https://cert-service.example/gen2/luna/branch_upgrade?referred_user_udid=friend-${System.nanoTime()}" +
            "&referring_user_udid=${Installation.getInstance(app).id()}"
        // A POST with an empty body and no media type. nanoTime makes the friend id new on each
        // run, and the referring id is this install's. execute() is synchronous, and close() frees
        // the response.
        OkHttpClient().newCall(Request.Builder().url(referral).post(RequestBody.create(null, ByteArray(0))).build()).execute().close()

        // The referral is already on the server at the first connection. Three more seconds of
        // looper time let the new tier arrive.
        turnOn(activity)
        idle(3000)
        waitFor("the referral tier") { activity.text(R.id.gamification_status) == app.getString(R.string.core_level_status, "Silver") }
    }

    /** Another phone with the app: a new install, or the one with the given installation id; its process starts anew. */
    private fun switchPhone(installationId: String? = null) {
        // Each preferences file is cleared through its SharedPreferences with commit(), so loaded
        // copies are emptied along with the files.
        File(app.dataDir, "shared_prefs").list()!!.forEach { app.getSharedPreferences(it.removeSuffix(".xml"), 0).edit().clear().commit() }
        // Deletes everything in filesDir, folders included.
        app.filesDir.listFiles()!!.forEach { it.deleteRecursively() }
        // For the sharer, its installation id is written back after the wipe.
        installationId?.let { File(app.filesDir, "INSTALLATION").writeText(it) }
        val branch = Branch::class.java
        // Branch's lifecycle observer is unregistered, and its private shutDown is called through
        // reflection, so app.onCreate() can set Branch up anew without the old observer still
        // receiving activity events.
        app.unregisterActivityLifecycleCallbacks(branch.getDeclaredField("activityLifeCycleObserver")
            .apply { isAccessible = true }.get(Branch.getInstance()) as Application.ActivityLifecycleCallbacks)
        branch.getDeclaredMethod("shutDown").apply { isAccessible = true }.invoke(null)
        // Runs the Application's start-up again, as a new process would.
        app.onCreate()
    }

    @Test
    fun aSharedLinkBringsAFriendWhoseFirstConnectionRaisesTheSharersTier() {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET)
        config.write(app, "install_time", TimeUtils.now)
        val sharer = open()
        val sharerId = config.userId
        waitFor("this install on the server") { PreferenceManager.getDefaultSharedPreferences(app).getBoolean(FirstInstall.FIRST_TIME_KEY, false) }
        // The share item adds a ShareMenuView to the content view, and exactly one is expected.
        shadowOf(sharer).clickMenuItem(R.id.share)
        val more = sharer.content().all<ShareMenuView>().single().findViewById<View>(R.id.core_share)
        var text = ""
        // More shares the store link until the link that the referral program makes for this user has come.
        waitFor("the referral link") {
            // Each round taps More and reads the text of the chooser's wrapped intent. The round
            // ends once the link host appears.
            more.performClick()
            text = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
            text.contains("https://link.selvolio.example/")
        }
        // Drops whatever text comes before the first occurrence of the link host, keeping the link
        // and all that follows it.
        val link = "https://link.selvolio.example/" + text.substringAfter("https://link.selvolio.example/")

        // A friend installs the app and opens it through the link, then turns the VPN on for the first time.
        switchPhone()
        // The friend's launch intent carries the link as its data.
        val friend = open(link = link)
        // The wipe gave the friend a user id of its own.
        assertTrue(config.userId != sharerId)
        // Waits until Branch reports the sharer's id as the invitee in the friend's first
        // referring parameters.
        waitFor("the friend's install through the link") { Branch.getInstance().firstReferringParams.optString("invitee") == sharerId }
        turnOn(friend)

        // Back on the sharer's phone: its id is kept, and everything else is wiped.
        switchPhone(sharerId)
        val sharerAgain = open()
        waitFor("the sharer's raised tier") { sharerAgain.text(R.id.gamification_status) == app.getString(R.string.core_level_status, "Silver") }
    }

    @Test
    fun showsStatsChartAndTierFromTheBackend() {
        // The last VPN enabling is set to four days ago, before launch.
        config.getSharedPreference(app).edit().putLong("last_vpn_enabled_time", TimeUtils.now - 4 * TimeUtils.ONE_DAY).commit()
        val activity = open()
        val silver = app.getString(R.string.core_level_status, "Silver")
        // The tier reads Bronze until the backend's tiers are stored, then Silver for 4 days of use.
        waitFor("stats and tier") { activity.shown(R.id.vpn_stats) && activity.text(R.id.gamification_status) == silver }
        assertFalse(activity.shown(R.id.check_back_soon))
        // The chart holds a single data set of seven entries.
        assertEquals(7, activity.findViewById<LineChart>(R.id.ad_chart).data.dataSets.single().entries.size)
        assertTrue(activity.text(R.id.stat_connections_optimized).endsWith("connections optimized"))
        assertTrue(activity.text(R.id.stat_data_saved).endsWith("saved"))
        assertEquals(silver, activity.text(R.id.gamification_status))
        assertTrue(activity.shown(R.id.gamification_button))
    }

    @Test
    fun quickLaunchTilesOpenTheirAppOrTheirPage() {
        val facebook = ComponentName("com.facebook.katana", "com.facebook.katana.LoginActivity")
        // Registers an installed launcher activity for the Facebook package, so its tile resolves
        // to an app.
        shadowOf(app.packageManager).addActivityIfNotPresent(facebook)
        shadowOf(app.packageManager).addIntentFilterForActivity(facebook,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val activity = open()
        val grid = activity.findViewById<ViewGroup>(R.id.quick_launch_grid)
        waitFor("quick-launch tiles") { grid.all<QuickLaunchTarget>().isNotEmpty() }
        // Eight tiles, each laid out with a width.
        assertEquals(8, grid.all<QuickLaunchTarget>().size)
        assertTrue(grid.all<QuickLaunchTarget>().all { it.width > 0 })
        // Drops earlier started activities, so the next reads are the tile taps.
        shadowOf(app).clearNextStartedActivities()

        grid.all<QuickLaunchTarget>().first { it.target.packageName == facebook.packageName }.performClick()
        assertEquals(facebook, shadowOf(app).nextStartedActivity.component)
        // The Instagram tile opens its web page.
        grid.all<QuickLaunchTarget>().first { it.target.name == "Instagram" }.performClick()
        assertEquals("https://www.instagram.com/", shadowOf(app).nextStartedActivity.dataString)
        assertTrue(config.isVpnOn)
        // A target kept from before fallback pages, for an app that is gone, on a phone with no app store: nothing opens.
        shadowOf(app).checkActivities(true)
        // A tile built directly, with an empty icon URI, an unknown package and no fallbackUrl.
        QuickLaunchTarget(activity, QuickLaunch(name = "Old", packageName = "com.example.old", iconUri = "", rank = 9, fallbackUrl = null)).performClick()
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun theIntroRerunFromSettingsWalksThroughItsSteps() {
        config.write(app, "accepted_terms_and_conditions", true)
        // The controller is kept so the activity's lifecycle can be driven later.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val content = controller.get().content()
        val shown = mutableListOf<String>()
        // Records, in order, the text of each MaterialTooltip added directly to the content view.
        content.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View, child: View) {
                if (child is MaterialTooltip) shown += child.findViewById<TextView>(R.id.core_tooltip_text).text.toString()
            }
            override fun onChildViewRemoved(parent: View, child: View) {}
        })
        // Settings' "intro" row sets the flag; back on the main screen the intro runs once.
        config.write(app, "force_run_intro", true)
        // Leaving and returning to the screen runs onRestart, onStart and onResume, and by then
        // the flag has been read and cleared.
        controller.pause().stop().restart().start().resume()
        assertFalse(config.forceRunIntro)
        // Thirty seconds of looper time let the intro run through all its steps.
        idle(30000)
        val steps = listOf(R.string.core_tutorial_chart, R.string.core_tutorial_youtube, R.string.core_tutorial_game,
            R.string.core_tutorial_share, R.string.core_tutorial_help, R.string.core_tutorial_settings)
        assertEquals(steps.map { app.getString(it) }, shown)
        // When the intro is done, no tooltip or cutout remains in the content view.
        assertTrue(content.all<MaterialTooltip>().isEmpty() && content.all<CutoutView>().isEmpty())
    }

    @Test
    fun theShareMenuSharesTheAppLink() {
        val activity = open()
        shadowOf(activity).clickMenuItem(R.id.share)
        val menu = activity.content().all<ShareMenuView>().single()
        menu.findViewById<View>(R.id.core_share).performClick()
        // The chooser wraps the send intent in EXTRA_INTENT.
        val shared = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, shared.action)
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://play.google.com/store/apps/details?id=${app.packageName}"))
        idle(500)
        // Half a second later, the menu has removed itself from the content view.
        assertTrue(activity.content().all<ShareMenuView>().isEmpty())
    }

    @Test
    fun thePurchaseButtonLeadsToAnUnpaidRefusal() {
        val activity = open()
        // The purchase button shows only after launch work, so the test waits for it.
        waitFor("purchase button") { activity.shown(R.id.purchase_button) }
        activity.findViewById<View>(R.id.purchase_button).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AbstractMainActivity.PURCHASE_RESULT, request.requestCode)

        // The purchase screen is opened with the request's own intent.
        val purchase = Robolectric.buildActivity(PurchaseActivity::class.java, request.intent).setup().get()
        purchase.findViewById<View>(R.id.three_month).performClick()
        val chosen = shadowOf(purchase).resultIntent
        assertEquals(ProductAvailable.SUB_THREE_MONTH, chosen.getStringExtra(PurchaseActivity.EXTRA_PURCHASE_SELECTED))
        // The purchase screen's result code and chosen product are delivered back to the main
        // screen.
        shadowOf(activity).receiveResult(request.intent, shadowOf(purchase).resultCode, chosen)
        idle()
        // The billing stand-in refuses: no purchase screen, no subscription, the button stays.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        assertEquals(0L, config.subscriptionExpiration)
        assertTrue(activity.shown(R.id.purchase_button))
    }

    @Test
    fun connectErrorsAreShown() {
        val activity = open()
        val network = connectivity.activeNetworkInfo
        // With no active network, the click shows EnableNetworkDialog under the tag "dialog" and
        // requests no permission.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        activity.findViewById<View>(R.id.enable_vpn).performClick()
        idle()
        assertTrue(activity.fragmentManager.findFragmentByTag("dialog") is EnableNetworkDialog)
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        // The user allows the VPN, but Android gives it no interface (another app holds always-on VPN).
        shadowOf(connectivity).setActiveNetworkInfo(network)
        // The active network is back. Unlike turnOn, no VPN network is added, and the prepare
        // result is left set.
        ShadowVpnService.setPrepareResult(Intent())
        activity.findViewById<View>(R.id.enable_vpn).performClick()
        val permission = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(permission.intent, Activity.RESULT_OK, null)
        Host.runStartedServices()
        idle()
        // The newest dialog carries the establish-error text.
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.core_error_establish_content), dialog.findViewById<TextView>(android.R.id.message).text.toString())
        dialog.dismiss()
        // After dismissal, the screen returns to its disconnected state and color.
        idle(1000)
        assertEquals(states.stateDisconnected, activity.text(R.id.status_text_view))
        assertEquals(colors.vpnOff, activity.screenColor())
    }
}
