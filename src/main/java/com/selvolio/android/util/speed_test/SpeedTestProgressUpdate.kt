package com.selvolio.android.util.speed_test

import com.selvolio.android.data.db.Region

/**
 * Receives the speed test's progress and its result on the main thread (SpeedTestExecutor).
 */
interface SpeedTestProgressUpdate {
    /**
     * @param progress Pings done so far.
     * @param max Pings in the whole test.
     */
    fun onProgressUpdate(progress: Int, max: Int)

    /**
     * @param regions Every region pinged, each with its average ping.
     */
    fun onFinishTest(regions: List<Region>)
}
