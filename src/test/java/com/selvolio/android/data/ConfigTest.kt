/*
 * Checks the values Config reads back after writes through its string-keyed write, under a plain
 * Robolectric runner with a fresh Application per test. The tests cover defaults before any write
 * and round trips of boolean, string, long, set and null values. A last test checks that the pause
 * expiry drives VpnPauseExpirationCheck both ways.
 */
package com.selvolio.android.data

import android.content.Context
import com.selvolio.android.util.TimeUtils
import com.selvolio.android.util.vpn.VpnPauseExpirationCheck
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConfigTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val config = Config.getInstance(context)

    @Test
    fun defaultsBeforeAnyWrite() {
        assertFalse(config.isVpnOn)
        assertEquals(0L, config.pauseExpiration)
        assertNull(config.gateway)
        // Flags that are only ever written false start true.
        assertTrue(config.facebookLevelUpNotification)
        assertTrue(config.isFirstVpnConnection)
        assertTrue(config.dialogAboutBlockingNotifications)
        assertTrue(config.blacklistedApps.isEmpty())
        // The user id is made once, from the installation id, and kept.
        assertEquals(Installation.getInstance(context).id(), config.userId)
        assertEquals(config.userId, Config.getInstance(context).userId)
    }

    @Test
    fun keepsWhatIsWrittenUnderEachKey() {
        config.write(context, "vpn_enabled", true)
        config.write(context, "vpn_gateway", "de.vpn.example")
        config.write(context, "subscription_expiration", 1234567890123L)
        config.write(context, "blacklisted_apps", mutableSetOf("a.b", "c.d"))
        config.write(context, "first_vpn_connection", false)
        assertTrue(config.isVpnOn)
        assertEquals("de.vpn.example", config.gateway)
        assertEquals(1234567890123L, config.subscriptionExpiration)
        assertEquals(setOf("a.b", "c.d"), config.blacklistedApps)
        assertFalse(config.isFirstVpnConnection)
        // Writing null clears the key, so the getter goes back to null.
        config.write(context, "vpn_gateway", null)
        assertNull(config.gateway)
    }

    @Test
    fun pauseExpirationTakesIntAndLong() {
        // An expiry 600 s ahead counts as paused; writing 0 afterwards reads back as 0L and ends
        // the pause.
        config.write(context, "pause_expiration", TimeUtils.currentTimeInSeconds() + 600)
        assertTrue(VpnPauseExpirationCheck.isPaused(context))
        config.write(context, "pause_expiration", 0)
        assertEquals(0L, config.pauseExpiration)
        assertFalse(VpnPauseExpirationCheck.isPaused(context))
    }
}
