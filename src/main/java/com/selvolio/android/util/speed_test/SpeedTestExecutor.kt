package com.selvolio.android.util.speed_test

import android.os.AsyncTask

import com.selvolio.android.data.db.Region
import com.selvolio.android.util.RegionPing
import com.selvolio.android.util.RegionProvider

/**
 * The executor of the Speed Test tool. It pings all known regions and updates the progress for the views via interface
 */

class SpeedTestExecutor(val progressUpdate: SpeedTestProgressUpdate,
                        val regions: List<Region>) : AsyncTask<Void, Int, List<Region>>() {

    /**
     * Sets the number of pings to do per region to average the speed
     */
    private val PINGS_TO_AVERAGE = 4


    /**
     * This method is called when this AsycnTask is started
     */
    override fun doInBackground(vararg voids: Void?): List<Region> {
        val updatedList = ArrayList<Region>()
        for (region in regions) {
            val speedList = ArrayList<Double?>()
            // The range 0..PINGS_TO_AVERAGE-1 gives four pings, numbered 0 to 3.
            for (i in 0..PINGS_TO_AVERAGE-1) {
                // Progress counts pings overall. For example, the third region (index 2) on its
                // second ping gives 2*4+1 = 9, out of regions.size*4.
                val progress = (regions.indexOf(region) * PINGS_TO_AVERAGE) + i
                publishProgress(progress)
                speedList.add(ping(region.hostname))
            }
            val speedNotNullList = speedList.filterNotNull()
            // Only pings that returned a value are averaged, so 40, null, 60, null gives 50. If
            // all four are null, the ping is 0.0.
            if (speedNotNullList.isEmpty()) {
                region.ping = 0.0
            } else {
                region.ping = speedNotNullList.sum() / speedNotNullList.size
            }
            updatedList.add(region)
        }
        return updatedList
    }

    /**
     * This method is called whenever onProgressUpdate is called with a new value
     */
    override fun onProgressUpdate(vararg values: Int?) {
        // Only the first value is used, and the total is regions.size * PINGS_TO_AVERAGE.
        progressUpdate.onProgressUpdate(values.first()!!, regions.size * PINGS_TO_AVERAGE)
    }

    /**
     * This method is called when this AsyncTask finished the speed test
     */
    override fun onPostExecute(result: List<Region>) {
        // Passes regions; doInBackground has set ping on these same Region objects.
        progressUpdate.onFinishTest(regions)
    }


    /**
     * Method to do the actual ping to a single region
     * @param hostname The hostname we test
     * @return the ping result from RegionPing, null when the ping could not be run
     */
    internal fun ping(hostname: String): Double? {
        return try { RegionPing.pingRegion(hostname) } catch (e: Exception) { null }
    }

    companion object {

        /**
         * Use this static method to run the Speed Test. It is waiting for an Interface to receive the progress and ping values
         * @param presenter Presenter receiving the callback
         */
        fun run(presenter: SpeedTestPresenter) {
            RegionProvider.create(presenter.activity, object : RegionProvider.ReadyCallback {
                override fun onError(e: Exception) {
                    // On error it still runs with no regions, so the loop is skipped and
                    // onFinishTest gets an empty list.
                    SpeedTestExecutor(presenter, regions = emptyList()).execute()
                }

                override fun onReady(regions: List<Region>) {
                    SpeedTestExecutor(presenter, regions).execute()
                }
            }).shouldForceRequery(false).findRegions()
        }
    }
}
