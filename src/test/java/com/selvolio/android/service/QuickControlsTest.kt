/*
 * Drives the Quick Settings tile service, the boot and package-replaced broadcasts, and the
 * dynamic launcher shortcut. It runs under PhoneTestRunner with the stub server up. Every check
 * reads what Robolectric records: the tile's label, the next started activity or service, and the
 * ShortcutManager's dynamic shortcuts. Started services are cleared before each test, so the first
 * one seen is the one the test caused.
 */
package com.selvolio.android.service

import android.app.Application
import android.content.Intent
import android.content.pm.ShortcutManager
import com.selvolio.android.PhoneTestRunner
import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.ui.PauseVpnActivity
import com.selvolio.android.util.DynamicShortcutUtils
import com.selvolio.android.util.TimeUtils
import com.selvolio.android.util.vpn.VpnConnector
import com.selvolio.android.util.vpn.VpnPauseExpirationCheck
import com.selvolio.android.vpn.CharonVpnService
import com.selvolio.stubserver.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The Quick Settings tile, the reconnect at boot and the launcher shortcut. */
@RunWith(PhoneTestRunner::class)
class QuickControlsTest {
    companion object {
        @JvmStatic @BeforeClass fun server() = StubServer.start()
    }

    private val context: Application = RuntimeEnvironment.getApplication()
    private val config = Config.getInstance(context)

    @Before
    fun noServicesYet() = shadowOf(context).clearStartedServices()

    /**
     * Sets a pause ending 10 minutes from now.
     */
    private fun pause() = config.write(context, "pause_expiration", TimeUtils.currentTimeInSeconds() + 600)

    @Test
    fun tilePausesThroughTheScreenAndResumesInPlace() {
        config.write(context, "vpn_enabled", true)
        val tile = Robolectric.buildService(VpnPauseTileService::class.java).create().get()
        tile.onStartListening()
        assertEquals(context.getString(R.string.core_pause_vpn), tile.qsTile.label)
        // While the VPN is on and not paused, a click only opens PauseVpnActivity; the pause
        // itself is then written by the test.
        tile.onClick()
        assertEquals(PauseVpnActivity::class.java.name, shadowOf(context).nextStartedActivity.component!!.className)

        pause()
        tile.onStartListening()
        assertEquals(context.getString(R.string.core_unpause_vpn), tile.qsTile.label)
        // While paused, a click clears the pause in place and starts CharonVpnService with no
        // screen, and the label goes back to pause.
        tile.onClick()
        assertFalse(VpnPauseExpirationCheck.isPaused(context))
        assertEquals(CharonVpnService::class.java.name, shadowOf(context).nextStartedService.component!!.className)
        assertEquals(context.getString(R.string.core_pause_vpn), tile.qsTile.label)
    }

    @Test
    fun bootReconnectsAVpnThatWasOnButNotAPausedOne() {
        config.write(context, "vpn_enabled", true)
        // The broadcast is handled on the main looper, so the looper is idled before the started
        // service is checked.
        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        ShadowLooper.idleMainLooper()
        assertEquals(CharonVpnService::class.java.name, shadowOf(context).nextStartedService.component!!.className)

        pause()
        context.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED))
        ShadowLooper.idleMainLooper()
        // With a pause set, the package-replaced broadcast starts no service, even though
        // vpn_enabled is still true.
        assertNull(shadowOf(context).nextStartedService)
    }

    @Test
    fun shortcutFollowsTheVpnState() {
        val shortcuts = context.getSystemService(ShortcutManager::class.java)
        // Built at start, with the VPN off: launch the app asking it to turn the VPN on.
        assertEquals(DynamicShortcutUtils.ENABLE_SHORTCUT_ID, shortcuts.dynamicShortcuts.single().id)
        assertEquals(DynamicShortcutUtils.START_VPN_URI, shortcuts.dynamicShortcuts.single().intent!!.dataString)

        // Connecting rebuilds the shortcut without any further call, replacing the enable shortcut
        // with one that opens PauseVpnActivity.
        VpnConnector.connectVpn(context)
        val pauseShortcut = shortcuts.dynamicShortcuts.single()
        assertEquals(DynamicShortcutUtils.PAUSE_SHORTCUT_ID, pauseShortcut.id)
        assertEquals(PauseVpnActivity::class.java.name, pauseShortcut.intent!!.component!!.className)

        pause()
        // The shortcut is rebuilt by hand after the pause. The resume shortcut carries the same
        // START_VPN_URI as the enable one, but has its own label.
        DynamicShortcutUtils(context).buildDynamicShortcuts()
        val resumeShortcut = shortcuts.dynamicShortcuts.single()
        assertEquals(context.getString(R.string.core_shortcut_unpause_vpn), resumeShortcut.shortLabel)
        assertEquals(DynamicShortcutUtils.START_VPN_URI, resumeShortcut.intent!!.dataString)
    }
}
