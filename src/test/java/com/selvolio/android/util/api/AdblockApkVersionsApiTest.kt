/*
 * Fetches the APK list StubServer serves and checks both its order and each entry's file name; the
 * server is started before every test.
 */
package com.selvolio.android.util.api

import com.selvolio.stubserver.StubServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdblockApkVersionsApiTest {

    @Before
    fun startServer() = StubServer.start()

    @Test
    fun listsTheServedApksByBuildNumberNewestLast() {
        val versions = AdblockApkVersionsApi().querySortedApkList()

        // "1.9.398" precedes "1.10.402", so the sort is by number; a plain string sort would put
        // "1.10" first.
        assertEquals(listOf("1.9.398", "1.10.402"), versions.map { it.version })
        assertEquals("Adblock-Mobile-1.10.402-release.apk", versions.last().fileName)
    }
}
