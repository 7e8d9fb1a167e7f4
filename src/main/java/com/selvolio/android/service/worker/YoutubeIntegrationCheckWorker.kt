package com.selvolio.android.service.worker

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.selvolio.android.data.resources.VpnType
import com.selvolio.android.util.getResourceProvider
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.web_apps.BlockWebAppChecklistPresenter

import java.util.concurrent.TimeUnit

/**
 * A background worker that triggers once daily to check whether user
 * has enabled the web app integration so far.
 *
 * If yes - records the completion in analytics, once.
 */
class YoutubeIntegrationCheckWorker(
    private val context: Context,
    params: WorkerParameters
) : Worker(context, params) {
    /**
     * Default shared preferences, where a missing "notify_youtube_integration" key reads as true,
     * meaning not yet recorded.
     */
    private val sharedPrefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    companion object {
        fun schedule(context: Context) {
            // Don't check for the web app integration on browser-based ad-block
            if (context.getResourceProvider().appType == VpnType.BROWSER_BASED_ADBLOCK) return

            // Daily period with a 1-hour flex. KEEP below keeps an existing schedule instead of
            // restarting it.
            val work = PeriodicWorkRequest.Builder(
                YoutubeIntegrationCheckWorker::class.java,
                1,
                TimeUnit.DAYS,
                1,
                TimeUnit.HOURS
            )
            val request = work.build()
            WorkManager
                .getInstance()
                .enqueueUniquePeriodicWork(
                    "youtube-integration-check",
                    ExistingPeriodicWorkPolicy.KEEP,
                    request
                )
        }
    }

    override fun doWork(): Result {
        if (BlockWebAppChecklistPresenter.isLaunchEnabled(context)) {
            // The flag is cleared before the analytics call. apply() updates the in-memory value
            // at once, so later runs see false and skip.
            if (sharedPrefs.getBoolean("notify_youtube_integration", true)) {
                // Record the completion only once
                sharedPrefs.edit().putBoolean("notify_youtube_integration", false).apply()
                AnalyticsHelper.youtubeIntegrationComplete(context)
            }
        }
        // Always succeeds, so the daily check keeps running even after completion has been
        // recorded.
        return Result.success()
    }
}
