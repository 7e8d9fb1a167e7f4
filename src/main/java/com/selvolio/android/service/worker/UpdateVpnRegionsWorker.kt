/*
 * Refreshes the stored VPN region list about once a day. schedule registers a unique periodic job.
 * doWork starts FetchAndPersistRegionsTask with this worker as its RegionProvider.ReadyCallback.
 * Both callback methods are empty, so the worker does nothing with the regions or errors the task
 * passes back.
 */
package com.selvolio.android.service.worker

import android.content.Context

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.selvolio.android.data.db.Region
import com.selvolio.android.task.FetchAndPersistRegionsTask
import com.selvolio.android.util.RegionProvider

import java.util.concurrent.TimeUnit

/**
 * Implements ReadyCallback only so that it can pass itself to the task as the callback.
 */
class UpdateVpnRegionsWorker(private val context: Context, params: WorkerParameters) :
    Worker(context, params), RegionProvider.ReadyCallback {

    override fun onError(e: Exception) {

    }

    override fun onReady(regions: List<Region>) {

    }

    companion object {
        fun schedule(context: Context) {
            val workRequest =
                PeriodicWorkRequest.Builder(UpdateVpnRegionsWorker::class.java, 1, TimeUnit.DAYS, 1, TimeUnit.HOURS)
                    .build()

            // KEEP preserves an existing "update-vpn-regions" job, so scheduling again does not
            // reset its daily period.
            WorkManager.getInstance().enqueueUniquePeriodicWork(
                "update-vpn-regions",
                ExistingPeriodicWorkPolicy.KEEP,
                workRequest
            )
        }
    }

    override fun doWork(): ListenableWorker.Result {
        // execute() starts the task, and success is returned right after. The job's result does
        // not depend on whether the fetch later succeeds or fails.
        FetchAndPersistRegionsTask.create(context, this).execute()

        return Result.success()
    }

}
