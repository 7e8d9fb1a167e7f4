/*
 * Runs the app's workers and background tasks under PhoneTestRunner against the stub server and
 * checks their effects. These are a restarted VPN service, stored flags and regions, a deleted
 * engine log, and WorkManager work counted by tag. doWork is called directly with
 * workerParameters. Work that finishes on other threads is awaited with waitFor.
 */
package com.selvolio.android.service.worker

import android.app.Application
import android.preference.PreferenceManager
import androidx.work.WorkManager
import com.selvolio.android.PhoneTestRunner
import com.selvolio.android.data.Config
import com.selvolio.android.data.db.VpnDatabase
import com.selvolio.android.util.FirstInstall
import com.selvolio.android.util.FlagsPersister
import com.selvolio.android.util.api.FlagsApi
import com.selvolio.android.util.vpn.VpnConnector
import com.selvolio.android.vpn.CharonVpnLog
import com.selvolio.android.vpn.CharonVpnService
import com.selvolio.stubserver.StubServer
import java.io.File
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(PhoneTestRunner::class)
class WorkersTest {
    companion object {
        @JvmStatic @BeforeClass fun server() = StubServer.start()
    }

    private val context: Application = RuntimeEnvironment.getApplication()

    /**
     * Polls every 50 ms for up to 10 s and returns without failing on timeout, so the assertion
     * after it reports the failure.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) Thread.sleep(50)
    }

    @Test
    fun watchdogRestartsADroppedVpn() {
        // Cleared first, so the only started service seen is the one the watchdog causes.
        shadowOf(context).clearStartedServices()
        Config.getInstance(context).write(context, "vpn_enabled", true)
        VpnWatchdogWorker(context, workerParameters()).doWork()
        // The restart waits out its backoff (2 s the first time) on its own thread.
        waitFor { shadowOf(context).peekNextStartedService() != null }
        assertEquals(CharonVpnService::class.java.name, shadowOf(context).nextStartedService.component!!.className)
    }

    @Test
    fun flagsAreFetchedAndKeptForTheTunnel() {
        FlagsApi(context).persistFlags()
        // The read is polled because the flags may be stored after persistFlags returns.
        waitFor { FlagsPersister(context).read().isNotEmpty() }
        assertEquals(setOf("com.android.vending", "com.google.android.gms", "com.whatsapp"), FlagsPersister(context).read().toSet())
    }

    @Test
    fun regionsWorkerStoresTheServedRegions() {
        UpdateVpnRegionsWorker(context, workerParameters()).doWork()
        val regions = VpnDatabase.getInstance(context).regionDao()
        // Read off the main thread, as Room requires.
        val stored = { var ids = emptySet<String>(); thread { ids = regions.list().map { it.id }.toSet() }.join(); ids }
        // Each call to stored() runs the Room read on a new thread and joins it before returning
        // the ids.
        waitFor { stored().isNotEmpty() }
        // The automatic region is left out.
        assertEquals(setOf("us-east", "us-west", "de-fra", "jp-tyo"), stored())
    }

    @Test
    fun logDeletionWorkerRemovesTheEngineLog() {
        val log = File(CharonVpnLog.getPath(context))
        log.writeText("tunnel up")
        LogDeletionWorker(context, workerParameters()).doWork()
        assertFalse(log.exists())
    }

    @Test
    fun firstInstallReportsOnceAndSchedulesTheLauncherIcons() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // The Application's own first-install run sets the flag at start; waiting for it makes the
        // count below start after that run.
        waitFor { prefs.getBoolean(FirstInstall.FIRST_TIME_KEY, false) }
        // WorkManager lives on across the tests' applications, so its work is counted before and after.
        val launcherIcons = { WorkManager.getInstance(context).getWorkInfosByTag(LauncherIconDisplayWorker::class.java.name).get().size }
        val scheduled = launcherIcons()
        FirstInstall(context).execute()
        // With the flag already set, a second run schedules nothing; once it is reset to false,
        // one more launcher-icon work is added.
        assertEquals(scheduled, launcherIcons())
        prefs.edit().putBoolean(FirstInstall.FIRST_TIME_KEY, false).commit()
        FirstInstall(context).execute()
        assertEquals(scheduled + 1, launcherIcons())
    }

    @Test
    fun connectingSchedulesTheInternetCheck() {
        val checks = { WorkManager.getInstance(context).getWorkInfosByTag(InternetConnectedWorker::class.java.name).get().size }
        val scheduled = checks()
        // Each connectVpn call adds one internet check.
        VpnConnector.connectVpn(context)
        assertEquals(scheduled + 1, checks())
    }
}
