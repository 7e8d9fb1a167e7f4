/*
 * Exercises the web-app launcher flows under Robolectric. Each test starts from a plain host
 * Activity, MainActivity, the checklist or WebViewActivity. It reads started intents off the
 * application shadow in the order clicks produced them, builds the named activity with open, and
 * checks views, Config, toasts and WebView shadows. A test may install InstalledCaCert so the CA
 * store reports a user certificate; the @After hook removes it again so no later test sees it.
 * StubServer starts once for the class.
 */
package com.selvolio.android.ui.web_app_launcher

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.melvinia.beacon.ManifestProvidersTestRunner
import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.data.webapp.WebAppAvailable
import com.selvolio.android.ui.InstallCaCertActivity
import com.selvolio.android.ui.MainActivity
import com.selvolio.android.ui.WebBrowserActivity
import com.selvolio.android.ui.WebViewActivity
import com.selvolio.android.ui.web_app_launcher.types.YoutubeActivity
import com.selvolio.android.util.getResourceProvider
import com.selvolio.android.view.WebAppTarget
import com.selvolio.android.vpn.CharonVpnService
import com.selvolio.stubserver.StubServer
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService

@RunWith(ManifestProvidersTestRunner::class)
class WebAppsTest {
    companion object { @JvmStatic @BeforeClass fun server() = StubServer.start() }
    private val context: Application = RuntimeEnvironment.getApplication()
    private val app = shadowOf(context)

    @After
    fun removeCert() { InstalledCaCert.remove() }

    /** The app's own screen that the user opens a web app from. */
    private val screen by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /**
     * Advances the main looper's clock by 500 ms by default, running tasks posted or delayed
     * within that window.
     */
    private fun idle(millis: Long = 500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> open(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    /**
     * Lists the class names of this package's activities that answer a MAIN/LAUNCHER intent, which
     * shows whether toggling a web app's icon exposed its launcher activity.
     */
    private fun launcherIcons() = context.packageManager
        .queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName), 0)
        .map { it.activityInfo.name }

    @Test
    fun eachWebAppOpensItsPageInTheInAppBrowserAndHasALauncherIcon() {
        // zip pairs by position and drops any surplus, so this list must follow WebAppAvailable's
        // declaration order.
        val hosts = listOf("accounts.google.com", "m.facebook.com", "hulu.com", "m.instagram.com", "www.nytimes.com", "pandora.com",
            "pinterest.com", "m.reddit.com", "m.soundcloud.com", "open.spotify.com", "m.twitch.tv", "m.twitter.com")
        WebAppAvailable.values().zip(hosts).forEach { (webApp, host) ->
            webApp.startApp(screen)
            // The first started activity only forwards and finishes itself; the browser it started
            // is read next.
            assertTrue(open<Activity>(app.nextStartedActivity).isFinishing)
            val browser = app.nextStartedActivity
            assertEquals(WebBrowserActivity::class.java.name, browser.component!!.className)
            assertEquals(host, Uri.parse(browser.getStringExtra("extra_url")).host)

            // The class name comes from the enum name with YouTube rewritten to Youtube; for
            // example YouTube gives types.YoutubeActivityLauncher and Twitch gives
            // types.TwitchActivityLauncher.
            val icon = "com.selvolio.android.ui.web_app_launcher.types.${webApp.name.replace("YouTube", "Youtube")}ActivityLauncher"
            assertFalse(icon in launcherIcons())
            webApp.toggleLauncherIcon(context, true)
            assertTrue(icon in launcherIcons())
        }
    }

    @Test
    fun youtubeSignInCanBeSkippedAndAWatchPagePlaysFullScreen() {
        WebAppAvailable.YouTube.startApp(screen)
        // The forwarding activity is built only so that it starts the browser, whose intent is
        // taken next.
        open<Activity>(app.nextStartedActivity)
        val browser = open<WebBrowserActivity>(app.nextStartedActivity)
        val page = browser.findViewById<WebView>(R.id.browser)
        idle()
        // A page that asks for the location gets it only if the user allows it, and only this once.
        val answers = mutableListOf<Pair<Boolean, Boolean>>()
        // The lambda is the GeolocationPermissions callback (origin, allow, retain) and records
        // each answer as an allow/retain pair.
        shadowOf(page).webChromeClient.onGeolocationPermissionsShowPrompt("https://m.youtube.com") { _, allow, retain -> answers += allow to retain }
        // The prompt first shows a dialog and calls back only when a button is pressed.
        assertTrue(answers.isEmpty())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf(true to false), answers)
        // Skipping sign-in loads the YouTube start page in the same WebView and records in Config
        // that sign-in is done.
        browser.findViewById<View>(R.id.skipYoutubeSignIn).performClick()
        assertEquals(YoutubeActivity.YOUTUBE_URL, shadowOf(page).lastLoadedUrl)
        assertTrue(Config.getInstance(context).youtubeSigninComplete)

        page.loadUrl("https://m.youtube.com/watch?v=abc123")
        idle()
        browser.findViewById<View>(R.id.fullscreenYoutube).performClick()
        // Feeds back "12.5" as the value of the JavaScript the full-screen button evaluated;
        // together with the watch page's id abc123 it yields an embed URL with start=12, dropping
        // the fraction.
        shadowOf(page).lastEvaluatedJavascriptCallback.onReceiveValue("12.5")
        val player = open<YouTubePlayerActivity>(app.nextStartedActivity)
        val video = player.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals("https://www.youtube.com/embed/abc123?autoplay=1&start=12", shadowOf(video).lastLoadedUrl)
    }

    @Test
    fun youtubeCardOffersSetupUntilReadyAndATileForEachWebApp() {
        // Terms are marked accepted first, so the main screen shows its content.
        Config.getInstance(context).write(context, "accepted_terms_and_conditions", true)
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val controller = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        val main = controller.get()
        // The region card fetches from the server stand-in meanwhile; it is let finish within this test.
        val regions = main.findViewById<ViewGroup>(R.id.region_holder)
        // Polls up to 200 times, sleeping 25 ms and idling 100 ms each round, until the region
        // card has added a child.
        repeat(200) { if (regions.childCount == 0) { Thread.sleep(25); idle(100) } }
        val launchText = main.findViewById<TextView>(R.id.launch_youtube_text)
        assertEquals(context.getString(R.string.core_setup_youtube_support), launchText.text.toString())
        main.findViewById<View>(R.id.youtube_checklist).performClick()
        assertEquals(BlockWebAppChecklistActivity::class.java.name, app.nextStartedActivity.component!!.className)

        val grid = main.findViewById<ViewGroup>(R.id.grid)
        // The grid holds rows of WebAppTarget tiles, flattened here into one list in display
        // order.
        val tiles = (0 until grid.childCount).map { grid.getChildAt(it) as ViewGroup }.flatMap { row -> (0 until row.childCount).map { row.getChildAt(it) as WebAppTarget } }
        assertEquals(WebAppAvailable.values().size, tiles.size)
        // Index 1 is the second WebAppAvailable value, which this click expects to open
        // FacebookActivity.
        tiles[1].performClick()
        assertTrue(app.nextStartedActivity.component!!.className.endsWith("types.FacebookActivity"))

        Config.getInstance(context).write(context, "vpn_enabled", true)
        InstalledCaCert.install()
        // The pause and resume cycle is what makes the screen read the new VPN and certificate
        // state; without it the card would keep its setup text.
        controller.pause().resume()
        assertEquals(context.getString(R.string.core_launch_the_app), launchText.text.toString())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.launch_app_view).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.setup_apps_view).visibility)
    }

    @Test
    fun checklistTicksOffVpnCertificateAndYoutubeThenLaunches() {
        val youtube = PackageInfo().apply {
            packageName = "com.google.android.youtube"
            // The fake YouTube package starts out enabled, so the disable step is still pending.
            applicationInfo = ApplicationInfo().apply { packageName = "com.google.android.youtube"; enabled = true }
        }
        shadowOf(context.packageManager).installPackage(youtube)
        val controller = Robolectric.buildActivity(BlockWebAppChecklistActivity::class.java).setup()
        val checklist = controller.get()
        val steps = with(checklist) { listOf(actionTurnOnVpn, actionInstallCerts, actionDisableYoutube) }
        val ticks = with(checklist) { listOf(animTurnOnVpn, animInstallCerts, animDisableYoutube) }
        // Three seconds of looper time lets the checklist finish its checks before the step
        // visibilities are read.
        idle(3000)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE), steps.map { it.visibility })
        // While any step is pending, launching shows a toast and starts nothing.
        checklist.buttonLaunchYouTube.performClick()
        assertEquals(context.getString(R.string.core_youtube_launch_alert), ShadowToast.getTextOfLatestToast())

        ShadowVpnService.setPrepareResult(null) // the user has let the app run a VPN
        checklist.actionTurnOnVpn.performClick()
        assertTrue(Config.getInstance(context).isVpnOn)
        // Drains every started service until the queue gives null; the VPN service must be among
        // them.
        assertTrue(CharonVpnService::class.java.name in generateSequence { app.nextStartedService }.map { it.component?.className })
        checklist.actionInstallCerts.performClick()
        assertEquals(InstallCaCertActivity::class.java.name, app.nextStartedActivity.component!!.className)
        checklist.actionDisableYoutube.performClick()
        assertEquals(DisableYoutubeTutorialActivity::class.java.name, app.nextStartedActivity.component!!.className)

        InstalledCaCert.install()
        youtube.applicationInfo.enabled = false
        // Reinstalling the package makes the package manager report it as disabled.
        shadowOf(context.packageManager).installPackage(youtube)
        controller.pause().resume()
        idle(3000)
        // After resuming, each finished step hides its action and shows its tick animation, and
        // launch then opens YoutubeActivity.
        assertEquals(listOf(View.GONE, View.GONE, View.GONE), steps.map { it.visibility })
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE), ticks.map { it.visibility })
        checklist.buttonLaunchYouTube.performClick()
        assertEquals(YoutubeActivity::class.java.name, app.nextStartedActivity.component!!.className)
    }

    @Test
    fun webViewOpensLinksOutsideAndClosesWhenThePageDoesNotLoad() {
        val url = "https://www.selvolio.example/privacy"
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, WebViewActivity.createIntent(context, url)).setup().get()
        val page = activity.findViewById<WebView>(R.id.webview)
        assertEquals(url, shadowOf(page).lastLoadedUrl)
        // The page uses the user agent that the resource provider's VPN information supplies.
        assertEquals(getResourceProvider(context).vpnInformation.userAgent, page.settings.userAgentString)

        val client = shadowOf(page).webViewClient
        // Returning true means the WebView does not load the link itself; it is handed to an
        // outside activity as a view intent.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://www.selvolio.example/terms"))
        assertEquals("https://www.selvolio.example/terms", app.nextStartedActivity.dataString)
        // A page that starts but never finishes must close the activity within 10 s of looper time
        // and show the network-error toast.
        client.onPageStarted(page, url, null)
        idle(10_000)
        assertTrue(activity.isFinishing)
        assertEquals(context.getString(R.string.core_error_network_connection), ShadowToast.getTextOfLatestToast())
    }
}
