package com.selvolio.android.service.worker

import android.content.Context

import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.selvolio.android.data.Config
import com.selvolio.android.data.resources.VpnType
import com.selvolio.android.util.getResourceProvider
import com.selvolio.android.util.notification.YoutubeIntegrationNotifier
import com.selvolio.android.util.web_apps.BlockWebAppChecklistPresenter

import java.util.concurrent.TimeUnit

/**
 * A background worker for the [YoutubeIntegrationNotifier].
 *
 * This worker runs once, an hour after being scheduled, and shows the integration notification
 * unless the web app integration is already enabled.
 */
class YoutubeInstallationWorker(
    private val context: Context,
    params: WorkerParameters
): Worker(context, params) {
    companion object {
        fun schedule(context: Context) {
            // Not scheduled for browser-based ad-block builds
            if (context.getResourceProvider().appType == VpnType.BROWSER_BASED_ADBLOCK) return

            // Returns early once scheduledYoutubeNotification is set. The flag below is written
            // before enqueueing.
            if (Config.getInstance(context).scheduledYoutubeNotification) return
            Config.getInstance(context).write(context, "youtube_integration_notification", true)
            // Plain enqueue with no unique name, so nothing but the config check above stops a
            // second request.
            val work = OneTimeWorkRequest
                .Builder(YoutubeInstallationWorker::class.java)
                .setInitialDelay(1, TimeUnit.HOURS)
            val request = work.build()
            WorkManager
                .getInstance()
                .enqueue(request)
        }
    }

    override fun doWork(): Result {
        // Checked when the work runs, an hour after scheduling. Enabling the integration in that
        // hour suppresses the notification.
        if (!BlockWebAppChecklistPresenter.isLaunchEnabled(context)) {
            youtubeNotifier.notifyIntegrationAvailable()
        }
        return Result.success()
    }

    private val youtubeNotifier get() = YoutubeIntegrationNotifier(context)
}
