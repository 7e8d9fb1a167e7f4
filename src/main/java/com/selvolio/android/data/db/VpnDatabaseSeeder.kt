/*
 * Fills quick_launches with the QuickLaunchDefault entries once, and uses a shared-preferences
 * flag to remember that seeding ran. Both properties are getters that fetch the Config and
 * VpnDatabase singletons on each access.
 */
package com.selvolio.android.data.db

import android.content.Context
import android.content.SharedPreferences

import com.selvolio.android.data.Config
import com.selvolio.android.data.quick_launch.QuickLaunchDefault

class VpnDatabaseSeeder(val context: Context) {
    internal val sharedPrefs: SharedPreferences
        get() = Config.getInstance(context).getSharedPreference(context)

    internal val database: VpnDatabase
        get() = VpnDatabase.getInstance(context)

    fun seedQuickLaunch() {
        if (sharedPrefs.getBoolean("seeded_quick_launch", false)) {
            return
        }

        // The flag is set before the insert, and apply saves it asynchronously.
        sharedPrefs.edit().putBoolean("seeded_quick_launch", true).apply()

        val dao = database.quickLaunchDao()
        // The insert runs on the calling thread. Since getInstance does not allow main-thread
        // queries, this must be called off the main thread.
        dao.save(QuickLaunchDefault.values().map { it.convertToQuickLaunch() })
    }
}
