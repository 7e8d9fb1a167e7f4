/*
 * Sends one analytics event two minutes after scheduling. schedule enqueues the delayed request,
 * and doWork calls AnalyticsHelper.peskyNotificationStillInstalled.
 */
package com.selvolio.android.service.worker

import android.content.Context

import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.selvolio.android.util.logging.AnalyticsHelper

import java.util.concurrent.TimeUnit

class StillInstalledWorker(private val context: Context, params: WorkerParameters) :
    Worker(context, params) {

    companion object {
        fun schedule(context: Context) {
            // Not unique work, so each call to schedule produces one more delayed event.
            val workRequest =
                OneTimeWorkRequest.Builder(StillInstalledWorker::class.java)
                    .setInitialDelay(2, TimeUnit.MINUTES)
                    .build()

            WorkManager.getInstance().enqueue(workRequest)
        }
    }

    override fun doWork(): ListenableWorker.Result {
        // Success is returned unconditionally, so the event is sent at most once per enqueued
        // request.
        AnalyticsHelper.peskyNotificationStillInstalled(context)

        return Result.success()
    }
}
