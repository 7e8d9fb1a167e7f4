/*
 * Offers a single floating page for pausing the VPN for ten minutes, one hour or one day. Tapping
 * an option calls onTimeoutSelected, which stores the expiry time in Config, disconnects the VPN,
 * schedules PauseExpirationWorker, records where the pause came from and closes the page. The
 * lazily read background colour is shared by the status bar and the page header.
 */
package com.selvolio.android.ui

import android.os.Build
import android.os.Bundle
import android.view.View
import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.service.worker.PauseExpirationWorker
import com.selvolio.android.util.ColorUtils
import com.selvolio.android.util.TimeUtils
import com.selvolio.android.util.getResourceProvider
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.vpn.VpnConnector
import xyz.klinker.android.floating_tutorial.FloatingTutorialActivity
import xyz.klinker.android.floating_tutorial.TutorialPage

class PauseVpnActivity : FloatingTutorialActivity() {
    /**
     * Evaluated on first read, in onCreate or initPage, instead of while the activity is being
     * constructed.
     */
    private val backgroundColor: Int by lazy { getResourceProvider(this).vpnUiColors.vpnOn }

    override fun getPages(): List<TutorialPage> {
            val pause = object : TutorialPage(this) {
                override fun initPage() {
                    setContentView(R.layout.core_page_pause)
                    // On this only page the next button carries the cancel label; the three
                    // options below are what start a pause.
                    setNextButtonText(R.string.core_cancel)

                    findViewById<View>(R.id.top_text).setBackgroundColor(backgroundColor)

                    findViewById<View>(R.id.ten_mins).setOnClickListener { onTimeoutSelected(TimeUtils.ONE_MINUTE * 10L) }
                    findViewById<View>(R.id.one_hour).setOnClickListener { onTimeoutSelected(TimeUtils.ONE_HOUR) }
                    findViewById<View>(R.id.one_day).setOnClickListener { onTimeoutSelected(TimeUtils.ONE_DAY) }
                }

                override fun animateLayout() {
                    // Reveals are staggered 75 ms apart: 300, 375 and 450 ms.
                    PurchaseActivity.quickViewReveal(findViewById(R.id.ten_mins), 300)
                    PurchaseActivity.quickViewReveal(findViewById(R.id.one_hour), 375)
                    PurchaseActivity.quickViewReveal(findViewById(R.id.one_day), 450)
                }
            }

            return listOf(pause)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= 21) {
            // Window.statusBarColor exists only from API 21, hence the version check.
            window.statusBarColor = ColorUtils.darkenPrimaryColor(backgroundColor)
        }
    }

    /**
     * Write the pause expiration, turn off the VPN service and schedule the pause
     * expiration worker.
     *
     * @param pauseMillis How long the VPN should stay paused, in milliseconds.
     */
    fun onTimeoutSelected(pauseMillis: Long) {
        val config = Config.getInstance(this)
        // Stored in seconds: a 600000 ms pause chosen when the clock reads 1000 s stores 1600.
        config.write(this, "pause_expiration", (TimeUtils.currentTimeInSeconds() +
                TimeUtils.convertMillisToSeconds(pauseMillis)))

        VpnConnector.disconnectVpn(this)
        PauseExpirationWorker.schedule(this)

        // A missing extra defaults to false, so any launch without it is logged as a widget pause.
        if (intent.getBooleanExtra(EXTRA_FROM_MAIN_ACTIVITY, false)) {
            AnalyticsHelper.vpnPausedFromMainUi(this)
        } else {
            AnalyticsHelper.vpnPausedFromWidget(this)
        }

        finishAnimated()
    }

    companion object {
        const val EXTRA_FROM_MAIN_ACTIVITY = "from_main_activity"
    }
}
