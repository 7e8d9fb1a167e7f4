/*
 * Tests the Room database through the code that uses it. A version 1 file made by hand is migrated
 * while the quick-launch targets are seeded, tiers are chosen from stored usage time, and a VPN
 * session adds its length when it ends. VpnDatabase's static instance is cleared before and after
 * each test, since each test gets a new Application and database file. Room calls run on a
 * separate thread through offMainThread.
 */
package com.selvolio.android.data.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.selvolio.android.data.Config
import com.selvolio.android.util.QuickLaunchProvider
import com.selvolio.android.util.TimeUtils
import com.selvolio.android.util.gamification.GamificationHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VpnDatabaseTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    @After
    fun forgetOpenDatabase() {
        // VpnDatabase keeps one instance per process; each test has a new application.
        VpnDatabase::class.java.getDeclaredField("database").apply { isAccessible = true }.set(null, null)
    }

    /** Room refuses the main thread, as on a device. */
    private fun <T> offMainThread(block: () -> T): T {
        var result: Result<T>? = null
        // join makes the thread's write to result visible here. A failure in the block is kept in
        // the Result and rethrown on the test's thread, so assertion errors still fail the test.
        Thread { result = runCatching(block) }.apply { start(); join() }
        return result!!.getOrThrow()
    }

    @Test
    fun migratesFromVersionOneAndSeedsQuickLaunchOnce() {
        // The table is written before Room first opens the file, so Room finds version 1 and has
        // to run its migration.
        val file = context.getDatabasePath(VpnDatabase.DATABASE_NAME).apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use {
            it.execSQL("CREATE TABLE regions (region_id TEXT NOT NULL, name TEXT NOT NULL, host_name TEXT NOT NULL, " +
                    "country_code TEXT NOT NULL, auto TEXT NOT NULL, PRIMARY KEY(region_id))")
            it.execSQL("INSERT INTO regions VALUES ('de', 'Germany', 'de.vpn.example', 'DE', 'false')")
            it.version = 1
        }

        val delivered = mutableListOf<QuickLaunch>()
        val callback = object : QuickLaunchProvider.ReadyCallback {
            override fun onReady(targets: List<QuickLaunch>) { delivered.addAll(targets) }
            // An error is rethrown inside offMainThread's thread and then rethrown again from
            // there, so the test fails with it.
            override fun onError(e: Exception) = throw e
        }
        offMainThread { QuickLaunchProvider(context, callback).findQuickLaunchTargets() }
        assertEquals((1..17).toList(), delivered.map { it.rank })
        assertEquals("Facebook", delivered.first().name)
        // The region row survives the rebuild of its table.
        val regions = offMainThread { VpnDatabase.getInstance(context).regionDao().list() }
        assertEquals(listOf("Germany"), regions.map { it.name })

        // Seeding a second time still leaves 17 rows, so seeding adds no duplicates.
        offMainThread { VpnDatabaseSeeder(context).seedQuickLaunch() }
        assertEquals(17, offMainThread { VpnDatabase.getInstance(context).quickLaunchDao().list() }.size)
    }

    @Test
    fun tierAndProgressFollowUsageTime() {
        val helper = GamificationHelper(context)
        val prefs = Config.getInstance(context).getSharedPreference(context)
        assertNull(offMainThread { helper.currentTier })
        assertEquals(0, offMainThread { helper.getTierProgress() })

        // Tiers are saved out of order, so the helper's choice cannot rest on insertion order.
        // With 10 days of use, silver at 7 is the highest tier reached; with 40 days, past gold's
        // 30, progress is full at 100.
        offMainThread { VpnDatabase.getInstance(context).gameTierDao().save(listOf(GameTier("gold", 30, 3), GameTier("bronze", 0, 1), GameTier("silver", 7, 2))) }
        prefs.edit().putLong("total_vpn_usage_time", 10 * TimeUtils.ONE_DAY).commit()
        assertEquals("silver", offMainThread { helper.currentTier }!!.name)
        assertEquals(13, offMainThread { helper.getTierProgress() })

        prefs.edit().putLong("total_vpn_usage_time", 40 * TimeUtils.ONE_DAY).commit()
        assertEquals("gold", offMainThread { helper.currentTier }!!.name)
        assertEquals(100, offMainThread { helper.getTierProgress() })
    }

    @Test
    fun sessionTimeIsAddedWhenTheVpnTurnsOff() {
        val helper = GamificationHelper(context)
        // -1 means no session is running, and a second vpnTurnedOn keeps the first start time.
        assertEquals(-1L, helper.lastVpnEnabledTime)
        helper.vpnTurnedOn()
        val start = helper.lastVpnEnabledTime
        helper.vpnTurnedOn()
        assertEquals(start, helper.lastVpnEnabledTime)
        // The 5 ms sleep lets totalVpnUsageTime reach at least 5, as the last assertion needs,
        // while currentStreak stays 0 after such a short session.
        Thread.sleep(5)
        helper.vpnTurnedOff()
        assertEquals(-1L, helper.lastVpnEnabledTime)
        assertEquals(0L, helper.currentStreak)
        assert(helper.totalVpnUsageTime >= 5)
    }
}
