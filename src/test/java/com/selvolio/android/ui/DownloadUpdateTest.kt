/*
 * Drives DownloadUpdateActivity under Robolectric against StubServer. Each test builds the
 * activity, and waitFor then polls its description until it shows a given string resource, mixing
 * real sleeps for background work with simulated main-looper time. Before each test, ownProcess
 * empties FileProvider's per-authority cache and gives paused AsyncTasks a fresh executor. The
 * tests cover three cases: a full download handed to the installer, a build whose file goes
 * missing after the list was read, and an installed version code of 402.
 */
package com.selvolio.android.ui

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import com.selvolio.android.PhoneTestRunner
import com.selvolio.android.R
import com.selvolio.stubserver.StubServer
import java.io.File
import java.time.Duration
import java.util.concurrent.Executors
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask

/** The update screen against the update list and APK files of the server stand-in (newest: 1.10.402). */
@RunWith(PhoneTestRunner::class)
class DownloadUpdateTest {
    companion object {
        /**
         * Started once for the whole class, before its first test.
         */
        @JvmStatic @BeforeClass fun server() = StubServer.start()
    }

    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * As in a process of its own: FileProvider keeps each authority's roots for the process, while each test has its
     * own cache folder, and other tests' tasks may still hold the background queue.
     */
    @Before
    fun ownProcess() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // A new single-thread executor for each test, so AsyncTask work runs one task at a time,
        // in submission order.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor())
    }

    /**
     * Polls at most 200 times. Each round compares the text, sleeps 25 ms of real time so worker
     * threads can progress, and then advances the main looper by 100 ms. At worst that is about 5
     * s of real time and 20 s of looper time before the error names the text shown.
     */
    private fun DownloadUpdateActivity.waitFor(text: Int) {
        val description = findViewById<TextView>(R.id.description)
        repeat(200) {
            if (description.text == app.getString(text)) return
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        throw AssertionError("showed \"${description.text}\", not \"${app.getString(text)}\"")
    }

    @Test
    fun aNewerBuildIsDownloadedAndHandedToTheInstaller() {
        val update = Robolectric.buildActivity(DownloadUpdateActivity::class.java).setup().get()
        update.waitFor(R.string.core_download_new_update_available)
        update.findViewById<View>(R.id.button).performClick()
        // The first click starts the download, and the second, once the file is ready, hands it to
        // the installer.
        update.waitFor(R.string.core_download_ready_to_install)
        update.findViewById<View>(R.id.button).performClick()

        val install = shadowOf(update).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content://com.selvolio.android.provider/updates/Adblock-Mobile-1.10.402-release.apk", install.dataString)
        val apk = "Adblock-Mobile-1.10.402-release.apk"
        // The relative path resolves against the test run's working directory. The copy in
        // cacheDir must match it byte for byte.
        assertArrayEquals(File("stubs/server/data/apks/$apk").readBytes(), File(app.cacheDir, apk).readBytes())
        assertTrue(update.isFinishing)
    }

    @Test
    fun aBuildTakenDownBeforeItsDownloadIsAnError() {
        val update = Robolectric.buildActivity(DownloadUpdateActivity::class.java).setup().get()
        update.waitFor(R.string.core_download_new_update_available)
        // The APK is moved one folder up after the update list has been read. assertTrue makes a
        // failed rename fail the test.
        val apk = File("stubs/server/data/apks/Adblock-Mobile-1.10.402-release.apk")
        val away = File(apk.parentFile.parentFile, apk.name)
        assertTrue(apk.renameTo(away))
        try {
            update.findViewById<View>(R.id.button).performClick()
            update.waitFor(R.string.core_download_error_downloading_update)
        } finally {
            // Runs even when waitFor throws, so later tests find the APK in place.
            assertTrue(away.renameTo(apk))
        }
    }

    @Test
    fun theNewestBuildOnceInstalledIsNotOfferedAgain() {
        // Set before the activity starts, so its first check already sees this version code.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 402
        val update = Robolectric.buildActivity(DownloadUpdateActivity::class.java).setup().get()
        update.waitFor(R.string.core_download_on_latest_version)
        // INVISIBLE rather than GONE, so the button is hidden but keeps its place in the layout.
        assertEquals(View.INVISIBLE, update.findViewById<View>(R.id.button).visibility)
    }
}
