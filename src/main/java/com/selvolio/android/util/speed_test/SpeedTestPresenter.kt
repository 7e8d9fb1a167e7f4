/*
 * startTest disables the button, shows an empty progress bar and runs SpeedTestExecutor on a new
 * thread with this presenter as its listener. Progress and the final region list come back through
 * the interface methods, which re-enable the button and fill the list. Choosing a region saves it
 * to Config and restarts the VPN.
 */
package com.selvolio.android.util.speed_test

import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.selvolio.android.R
import com.selvolio.android.adapter.RegionAdapter
import com.selvolio.android.data.Config
import com.selvolio.android.data.db.Region
import com.selvolio.android.ui.ChooseRegionDialogFragment
import com.selvolio.android.ui.SpeedTestActivity
import com.selvolio.android.util.vpn.VpnRestarter

/**
 * Runs the speed test for SpeedTestActivity: shows its progress, lists the pinged regions and
 * switches the VPN to the region the user picks from that list.
 */
class SpeedTestPresenter(val activity: SpeedTestActivity) : SpeedTestProgressUpdate,
    ChooseRegionDialogFragment.ChooseRegionDialogListener {

    val startButton: View by lazy { activity.findViewById<View>(R.id.speed_test_button) }
    val speedTestResults: RecyclerView by lazy { activity.findViewById<RecyclerView>(R.id.speed_test_results) }
    private val progressBar: ProgressBar by lazy { activity.findViewById<ProgressBar>(R.id.speed_test_progress) }

    fun startTest() {
        // Stays off until onFinishTest, so a second test cannot start while one runs.
        startButton.isEnabled = false
        progressBar.progress = 0
        progressBar.visibility = View.VISIBLE
        // The stored regions are read from the database, which must not happen on the main thread.
        Thread { SpeedTestExecutor.run(this) }.start()
    }

    override fun onProgressUpdate(progress: Int, max: Int) {
        // Max is set first because ProgressBar clamps progress to the current max: with max 100,
        // progress 150 of 250 would show as 100.
        progressBar.max = max
        progressBar.progress = progress
    }

    override fun onFinishTest(regions: List<Region>) {
        progressBar.visibility = View.GONE
        startButton.isEnabled = true
        // A new adapter for each test replaces the previous results.
        speedTestResults.adapter = RegionAdapter(activity, this, regions)
    }

    /**
     * The picked region becomes the VPN's gateway, and the VPN restarts on it.
     */
    override fun selectedGateway(gateway: Region) {
        val config = Config.getInstance(activity)
        config.write(activity, "vpn_gateway_name", gateway.name)
        config.write(activity, "vpn_gateway", gateway.hostname)
        VpnRestarter.restart(activity, true)
        // Closes the speed test once the restart has been started.
        activity.finish()
    }
}
