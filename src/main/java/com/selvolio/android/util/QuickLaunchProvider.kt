/*
 * Seeds the quick launch table and then hands its full contents to a ReadyCallback in a single
 * onReady call. All of this runs at once on the calling thread, and findQuickLaunchTargets reports
 * a main-thread call through onError. One constructor gets the dao from the database singleton and
 * builds its own seeder, and the other takes both from the caller.
 */
package com.selvolio.android.util

import android.content.Context
import android.os.Looper

import com.selvolio.android.data.db.QuickLaunch
import com.selvolio.android.data.db.QuickLaunchDao
import com.selvolio.android.data.db.VpnDatabase
import com.selvolio.android.data.db.VpnDatabaseSeeder

/**
 * A class to pull the quick launch table.  Delivers all quick launch targets at once through
 * the ready callback.
 */
class QuickLaunchProvider {
    private val callback : ReadyCallback
    private val dao : QuickLaunchDao
    private val seeder: VpnDatabaseSeeder

    constructor(context: Context, callback: ReadyCallback) {
        this.callback = callback
        this.dao = VpnDatabase.getInstance(context).quickLaunchDao()
        seeder = VpnDatabaseSeeder(context)
    }

    /**
     * Takes the dao and seeder from the caller instead of building them from a context.
     */
    constructor(callback: ReadyCallback, dao: QuickLaunchDao, seeder: VpnDatabaseSeeder) {
        this.callback = callback
        this.dao = dao
        this.seeder = seeder
    }

    fun findQuickLaunchTargets() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onError(IllegalStateException("Find quick launch targets on a background thread."))
        }
        seeder.seedQuickLaunch()
        callback.onReady(dao.list())
    }

    interface ReadyCallback {
        fun onReady(targets: List<QuickLaunch>)
        fun onError(e: Exception)
    }
}
