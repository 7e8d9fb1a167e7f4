/*
 * Turns on the web-app launcher entries three days after scheduling. schedule skips this entirely
 * for the BROWSER_BASED_ADBLOCK app type and otherwise enqueues one delayed run. doWork hands the
 * actual enabling to WebAppAvailable.enableInstalledApps.
 */
package com.selvolio.android.service.worker

import android.content.Context

import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.selvolio.android.data.resources.VpnType
import com.selvolio.android.data.webapp.WebAppAvailable
import com.selvolio.android.util.getResourceProvider

import java.util.concurrent.TimeUnit

class LauncherIconDisplayWorker(private val context: Context, params: WorkerParameters) :
    Worker(context, params) {

    companion object {
        fun schedule(context: Context) {
            // The BROWSER_BASED_ADBLOCK app type never gets this request.
            if (getResourceProvider(context).appType == VpnType.BROWSER_BASED_ADBLOCK) {
                return
            }

            // This is not unique work, so calling schedule twice queues two runs three days out.
            val webAppDisplayRequest =
                OneTimeWorkRequest.Builder(LauncherIconDisplayWorker::class.java)
                    .setInitialDelay(3, TimeUnit.DAYS)
                    .build()

            WorkManager.getInstance().enqueue(webAppDisplayRequest)
        }
    }

    override fun doWork(): ListenableWorker.Result {
        WebAppAvailable.enableInstalledApps(context)

        return Result.success()
    }
}
