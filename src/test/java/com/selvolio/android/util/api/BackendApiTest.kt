/*
 * Calls the backend APIs against StubServer. The statistics test runs successive UserStatisticsApi
 * fetches and waits for each callback with Host.waitFor. Two live fetches must give different
 * graphs, and two failing fetches must fall back to the second one's cached graph. The referral
 * test registers a fresh referrer and posts a referral upgrade and a CA-install report. It then
 * polls the server's status and cert routes through call until the counts show up.
 */
package com.selvolio.android.util.api

import android.os.Handler
import com.selvolio.android.Host
import com.selvolio.android.data.Config
import com.selvolio.android.data.Installation
import com.selvolio.android.data.UserStatistics
import com.selvolio.android.data.db.VpnDatabase
import com.selvolio.android.util.TimeUtils
import com.selvolio.stubserver.StubServer
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import com.selvolio.android.PhoneTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(PhoneTestRunner::class)
class BackendApiTest {
    companion object {
        @JvmStatic @BeforeClass fun server() = StubServer.start()
    }

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Sends a GET, or a text/plain POST when post is given, and returns the body as a string;
     * body()!! throws if the response has no body.
     */
    private fun call(url: String, post: String? = null) = OkHttpClient().newCall(Request.Builder().url(url)
        .apply { if (post != null) post(RequestBody.create(MediaType.get("text/plain"), post)) }.build()).execute().body()!!.string()

    @Test
    fun statsAreCachedAndReadBackWhenTheServerIsDown() {
        val received = mutableListOf<UserStatistics>()
        val listener = object : UserStatisticsApi.ResponseListener {
            override fun onResponse(stats: UserStatistics) { received.add(stats) }
            // Any error is thrown on rather than recorded, so only the cached fallback may answer
            // a failing fetch.
            override fun onError(e: Exception) = throw e
        }
        UserStatisticsApi(app).getStatistics(listener)
        Host.waitFor("the statistics") { received.size == 1 }
        // Moving the last VPN-enabled time two days back makes the second live fetch differ from
        // the first, which the first check after the fetches relies on.
        Config.getInstance(app).getSharedPreference(app).edit().putLong("last_vpn_enabled_time", TimeUtils.now - 2 * TimeUtils.ONE_DAY).commit()
        UserStatisticsApi(app).getStatistics(listener)
        Host.waitFor("the second statistics") { received.size == 2 }
        // An error status with an error body falls back to the cache, and leaves it as it was for the next failure.
        UserStatisticsApi(app, "https://test.com/no-such-route", OkHttpClient(), Handler()).getStatistics(listener)
        Host.waitFor("the cached statistics") { received.size == 3 }
        // A host under .invalid cannot resolve, so this fetch fails before any response and must
        // also be answered from the cache.
        UserStatisticsApi(app, "https://unreachable.invalid/status", OkHttpClient(), Handler()).getStatistics(listener)
        Host.waitFor("the cached statistics again") { received.size == 4 }
        assertNotEquals(received[0].graph.toList(), received[1].graph.toList())
        // The two fallback answers both equal the second live result, so the first failure left
        // the cache unchanged.
        received.drop(2).forEach { assertEquals(received[1].graph.toList(), it.graph.toList()) }
    }

    @Test
    fun caCertInstallAndReferralReachTheBackend() {
        // nanoTime gives a referrer id that no earlier run has registered, so the referral count
        // starts from zero.
        val referring = "referrer-" + System.nanoTime()
        call("https://test.com/android-install?udid=$referring")
        ReferralUpgradeApi(app, referring).execute()
        UserCaCertInstallApi(app).execute()
        Host.waitFor("the referral") { call("https://test.com/status?udid=$referring").contains("\"referrals\":1") }
        val udid = Installation.getInstance(app).id()
        // After a short wait for the install report, this POST of the device's udid must come back
        // with a CA-install count of 2.
        Thread.sleep(500)
        assertTrue(call("https://cert-service.example/gen2/ca-install?udid=$udid", udid).contains("\"ca_installs\":2"))
    }
}
