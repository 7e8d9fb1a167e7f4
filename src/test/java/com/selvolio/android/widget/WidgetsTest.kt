/*
 * Robolectric tests for the dashboard and pause widgets, each driven as a user would through the
 * widget's RemoteViews. Creating a widget through the shadow AppWidgetManager makes its provider
 * start a refresh IntentService, and refresh finds that start, runs the service and waits until it
 * stops itself before the view is read. Clicks fire the widget's intents, and the tests then check
 * Config, the VPN pause state and the services or activities started. Started services are cleared
 * before each test so that refresh only matches starts from the current test.
 */
package com.selvolio.android.widget

import android.app.Application
import android.app.IntentService
import android.appwidget.AppWidgetManager
import android.view.View
import android.widget.TextView
import com.selvolio.android.PhoneTestRunner
import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.ui.PauseVpnActivity
import com.selvolio.android.util.TimeUtils
import com.selvolio.android.util.vpn.VpnPauseExpirationCheck
import com.selvolio.android.vpn.CharonVpnService
import com.selvolio.stubserver.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(PhoneTestRunner::class)
class WidgetsTest {
    companion object {
        @JvmStatic @BeforeClass fun server() = StubServer.start()
    }

    private val context: Application = RuntimeEnvironment.getApplication()
    private val config = Config.getInstance(context)
    /**
     * The shadow creates widgets for a provider and inflates their current RemoteViews, which is
     * how the tests read what a widget shows.
     */
    private val widgets = shadowOf(AppWidgetManager.getInstance(context))

    /** Runs the refresh service that the widget's update started, as the system would. */
    private fun <T : IntentService> refresh(service: Class<T>) {
        // Idling first lets the widget update issue its startService before the started intents
        // are searched.
        ShadowLooper.idleMainLooper()
        // Takes started intents one by one and drops any that are for other services; if none
        // matches, the sequence ends at null and first throws NoSuchElementException.
        val started = generateSequence { shadowOf(context).nextStartedService }.first { it.component?.className == service.name }
        // IntentService works on its own thread (the tier is read from the database there) and stops itself.
        val running = Robolectric.buildService(service, started).create().startCommand(0, 1).get()
        // Polls every 20 ms for up to ten seconds; on timeout it returns quietly and the next
        // assertion reports the failure.
        val end = System.currentTimeMillis() + 10_000
        while (!shadowOf(running).isStoppedBySelf && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    @Before
    fun noServicesYet() = shadowOf(context).clearStartedServices()

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun click(view: View, id: Int) {
        // performClick sends the PendingIntent attached to the view, and the idle delivers
        // whatever it starts.
        view.findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun dashboardTurnsOnPausesResumesAndTurnsOff() {
        val id = widgets.createWidget(DashboardWidgetProvider::class.java, R.layout.core_widget_dashboard)
        refresh(DashboardWidgetService::class.java)
        val view = widgets.getViewFor(id)
        assertEquals("VPN is off", text(view, R.id.vpn_status))
        // The pause control stays hidden while the VPN is off.
        assertEquals(View.GONE, view.findViewById<View>(R.id.pause_view).visibility)

        click(view, R.id.enable_view)
        assertTrue(config.isVpnOn)
        // Turning on must also start CharonVpnService, and that start must come before any other
        // service started by the click.
        assertEquals(CharonVpnService::class.java.name, shadowOf(context).nextStartedService.component!!.className)
        refresh(DashboardWidgetService::class.java)
        assertEquals("VPN is on", text(widgets.getViewFor(id), R.id.vpn_status))

        click(widgets.getViewFor(id), R.id.pause_view)
        val pause = shadowOf(context).nextStartedActivity
        assertEquals(PauseVpnActivity::class.java.name, pause.component!!.className)
        // Clicking ten_mins in the pause screen pauses the VPN, so after the next refresh the
        // widget must show paused and hide enable_view.
        Robolectric.buildActivity(PauseVpnActivity::class.java, pause).setup().get().findViewById<View>(R.id.ten_mins).performClick()
        refresh(DashboardWidgetService::class.java)
        assertEquals("VPN is paused", text(widgets.getViewFor(id), R.id.vpn_status))
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById<View>(R.id.enable_view).visibility)
        // While the VPN is paused, the same pause_view resumes the VPN instead of opening the
        // pause screen.
        click(widgets.getViewFor(id), R.id.pause_view)
        assertFalse(VpnPauseExpirationCheck.isPaused(context))

        // The view rebuilt while paused hides enable_view, so a refresh must come before it can be
        // clicked to turn the VPN off.
        refresh(DashboardWidgetService::class.java)
        click(widgets.getViewFor(id), R.id.enable_view)
        assertFalse(config.isVpnOn)
        refresh(DashboardWidgetService::class.java)
        assertEquals("VPN is off", text(widgets.getViewFor(id), R.id.vpn_status))
    }

    @Test
    fun pauseWidgetPausesThenResumes() {
        // The VPN is set on directly under the raw Config key, so the pause widget offers pausing.
        config.write(context, "vpn_enabled", true)
        val id = widgets.createWidget(PauseVpnWidgetProvider::class.java, R.layout.core_widget_pause)
        refresh(PauseVpnWidgetService::class.java)
        assertEquals(context.getString(R.string.core_pause_vpn), text(widgets.getViewFor(id), R.id.pause_text))
        click(widgets.getViewFor(id), R.id.widget)
        assertEquals(PauseVpnActivity::class.java.name, shadowOf(context).nextStartedActivity.component!!.className)

        // An expiration 600 seconds ahead, in seconds, counts as paused; refreshWidget starts the
        // refresh service that the next line runs.
        config.write(context, "pause_expiration", TimeUtils.currentTimeInSeconds() + 600)
        PauseVpnWidgetProvider.refreshWidget(context)
        refresh(PauseVpnWidgetService::class.java)
        assertEquals(context.getString(R.string.core_unpause_vpn), text(widgets.getViewFor(id), R.id.pause_text))
        click(widgets.getViewFor(id), R.id.widget)
        assertFalse(VpnPauseExpirationCheck.isPaused(context))
        // Resuming refreshes the widget through VpnConnector.
        refresh(PauseVpnWidgetService::class.java)
        assertEquals(context.getString(R.string.core_pause_vpn), text(widgets.getViewFor(id), R.id.pause_text))
    }
}
