package com.selvolio.android.util

import android.content.Context
import android.content.Intent

import com.selvolio.android.data.Config
import com.selvolio.android.ui.RateItActivity

object PromotionUtils {

    /**
     * Records the install time on the first call.  Once 4 days have passed since install and the
     * app type doesn't use adblock strings, shows the rate it screen once.
     */
    fun checkPromotions(context: Context) {
        val config = Config.getInstance(context)
        // Zero means the install time was never recorded; this first call only records it and
        // never shows the prompt.
        if (config.installTime == 0L) {
            config.write(context, "install_time", TimeUtils.now)
            return
        }
        val diff = TimeUtils.now - config.installTime
        // Requires more than four full days since install.
        if (diff > TimeUtils.ONE_DAY * 4L && !config.hasShownRateIt && !context.getResourceProvider().getAppType().useAdblockStrings) {
            config.write(context, "rate_it", true)
            rateIt(context)
        }
    }

    private fun rateIt(context: Context) {
        val intent = Intent(context, RateItActivity::class.java)
        context.startActivity(intent)
    }
}
