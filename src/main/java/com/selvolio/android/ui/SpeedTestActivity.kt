/*
 * Shows the speed test screen. It logs the visit, inflates the layout, hooks the presenter's start
 * button so a tap runs the test, and attaches a RegionAdapter that starts empty to the presenter's
 * result list. The background, status bar and speed test button take the VPN-on colour from the
 * resource provider.
 */
package com.selvolio.android.ui

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.selvolio.android.R
import com.selvolio.android.adapter.RegionAdapter
import com.selvolio.android.util.ColorUtils
import com.selvolio.android.util.getResourceProvider
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.speed_test.SpeedTestPresenter

class SpeedTestActivity : ResultableActivity() {

    /**
     * Created with the activity object, before the layout exists. Its views are read only after
     * setContentView below.
     */
    val presenter = SpeedTestPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsHelper.openedSpeedTestUi(this)

        setContentView(R.layout.core_activity_speed_test)

        presenter.startButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Every tap starts a test and logs an event. Nothing here blocks repeated taps.
                presenter.startTest()
                AnalyticsHelper.startSpeedTest(this@SpeedTestActivity)
            }
        })

        presenter.speedTestResults.layoutManager = LinearLayoutManager(this)
        // The adapter starts with no rows and is also handed the presenter.
        presenter.speedTestResults.adapter = RegionAdapter(this, presenter, emptyList())

        val vpnOn = getResourceProvider(this).vpnUiColors.vpnOn

        findViewById<FrameLayout>(R.id.background).setBackgroundColor(vpnOn)
        window.statusBarColor = ColorUtils.darkenPrimaryColor(vpnOn)
        val button = findViewById<Button>(R.id.speed_test_button)
        button.backgroundTintList = ColorStateList.valueOf(vpnOn)
    }
}
