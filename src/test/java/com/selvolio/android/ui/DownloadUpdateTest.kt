package com.selvolio.android.ui

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.melvinia.beacon.ManifestProvidersTestRunner
import com.selvolio.android.R
import com.selvolio.stubserver.StubServer
import java.io.File
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The update screen against the update list and APK files of the server stand-in (newest: 1.10.402). */
@RunWith(ManifestProvidersTestRunner::class)
class DownloadUpdateTest {
    companion object {
        @JvmStatic @BeforeClass fun server() = StubServer.start()
    }

    private val app: Application = RuntimeEnvironment.getApplication()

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
        update.waitFor(R.string.core_download_ready_to_install)
        update.findViewById<View>(R.id.button).performClick()

        val install = shadowOf(update).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content://com.selvolio.android.provider/updates/Adblock-Mobile-1.10.402-release.apk", install.dataString)
        val apk = "Adblock-Mobile-1.10.402-release.apk"
        assertArrayEquals(File("stubs/server/data/apks/$apk").readBytes(), File(app.cacheDir, apk).readBytes())
        assertTrue(update.isFinishing)
    }

    @Test
    fun theNewestBuildOnceInstalledIsNotOfferedAgain() {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 402
        val update = Robolectric.buildActivity(DownloadUpdateActivity::class.java).setup().get()
        update.waitFor(R.string.core_download_on_latest_version)
        assertEquals(View.INVISIBLE, update.findViewById<View>(R.id.button).visibility)
    }
}
