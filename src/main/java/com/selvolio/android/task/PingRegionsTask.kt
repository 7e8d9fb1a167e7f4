/*
 * Measures latency for each given region on a worker thread and collects the regions that produced
 * a result. Each region's ping field is set in place, and onPostExecute hands the collected list
 * to the callback if one was given.
 */
package com.selvolio.android.task

import android.os.AsyncTask
import androidx.annotation.VisibleForTesting
import com.selvolio.android.data.db.Region
import com.selvolio.android.util.RegionPing

/**
 * Asynchronous task to ping a list of Regions.
 */
class PingRegionsTask(
    private val regionsToPing: List<Region>,
    private val callback: OnPingRegionResult?
) : AsyncTask<Void, Void, List<Region>>() {
    interface OnPingRegionResult {
        fun onComplete(regions: List<Region>)
    }

    public override fun doInBackground(vararg params: Void?): List<Region> {
        val regions = mutableListOf<Region>()
        for (region in regionsToPing) {
            // A null from sendPing drops the region from the result, while an exception keeps it
            // with a ping of -1.0.
            tryPinging(region.hostname)?.let { ping ->
                region.ping = ping
                regions.add(region)
            }
        }

        return regions
    }

    public override fun onPostExecute(regions: List<Region>) {
        callback?.onComplete(regions)
    }

    private fun tryPinging(host: String): Double? {
        return try {
            sendPing(host)
        } catch (ex: Exception) {
            ex.printStackTrace()
            -1.0
        }
    }

    @VisibleForTesting
    fun sendPing(host: String): Double? {
        return RegionPing.pingRegion(host)
    }
}
