/*
 * Gives regions from the local database to a ReadyCallback and fetches a fresh list through
 * FetchAndPersistRegionsTask, which create builds with the same callback. findRegions first clears
 * the table if it was told to. It then hands any stored regions to the callback at once and starts
 * the fetch unless stored regions exist and forced requery is off. The clear flag comes from a
 * preference that create reads and then resets.
 */
package com.selvolio.android.util

import android.content.Context
import android.preference.PreferenceManager

import com.selvolio.android.data.db.Region
import com.selvolio.android.data.db.RegionDao
import com.selvolio.android.data.db.VpnDatabase
import com.selvolio.android.task.FetchAndPersistRegionsTask

/**
 * A class to pull in the available regions.  Provides whatever is in the db and then fetches a
 * new list.
 */
class RegionProvider {
    val callback: ReadyCallback
    val fetchTask: FetchAndPersistRegionsTask
    val regionDao: RegionDao
    val shouldClearRegionList: Boolean
    private var shouldForceRequery = true

    companion object {
        fun create(context: Context, callback: ReadyCallback): RegionProvider {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val needsRegionListClear = prefs.getBoolean("needs_region_list_cleared", true)
            // Because the flag is reset to false here, only the first provider created while the
            // flag is true or unset clears the region table.
            prefs.edit().putBoolean("needs_region_list_cleared", false).commit()
            return RegionProvider(callback,
                    VpnDatabase.getInstance(context).regionDao(),
                    FetchAndPersistRegionsTask.create(context, callback),
                    needsRegionListClear)
        }
    }

    constructor(callback: ReadyCallback, regionDao: RegionDao, fetchTask:FetchAndPersistRegionsTask, shouldClearRegionList: Boolean = false) {
        this.callback = callback
        this.regionDao = regionDao
        this.fetchTask = fetchTask
        this.shouldClearRegionList = shouldClearRegionList
    }

    fun findRegions() {
        if (shouldClearRegionList) {
            regionDao.clear()
        }

        val regions = regionDao.list()
        if (regions.isNotEmpty()) {
            callback.onReady(regions)
            // Forced requery is on by default. With it turned off and cached regions present, no
            // fetch runs, while an empty table always leads to a fetch.
            if (!shouldForceRequery) {
                return
            }
        }

        fetchTask.execute()
    }

    fun shouldForceRequery(forceRequery: Boolean) : RegionProvider {
        shouldForceRequery = forceRequery
        return this
    }

    interface ReadyCallback {
        fun onReady(regions: List<Region>)
        fun onError(e: Exception)
    }
}
