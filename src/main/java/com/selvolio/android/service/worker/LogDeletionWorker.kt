/*
 * Deletes the VPN log file about once a day. schedule registers a unique periodic job. doWork
 * resolves the path through CharonVpnLog and removes that file.
 */
package com.selvolio.android.service.worker

import android.content.Context

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.selvolio.android.vpn.CharonVpnLog

import java.io.File
import java.util.concurrent.TimeUnit

class LogDeletionWorker (private val context: Context, params: WorkerParameters) :
    Worker(context, params) {

    companion object {
        fun schedule(context: Context) {
            // A 1-day period with a 1-hour flex window means each run happens somewhere in the
            // last hour of its 24-hour interval.
            val workRequest =
                PeriodicWorkRequest.Builder(LogDeletionWorker::class.java, 1, TimeUnit.DAYS, 1, TimeUnit.HOURS)
                    .build()

            // KEEP leaves an existing "log-deleter" job untouched, so calling this on every start
            // does not reset the daily timer.
            WorkManager.getInstance().enqueueUniquePeriodicWork(
                "log-deleter",
                ExistingPeriodicWorkPolicy.KEEP,
                workRequest
            )
        }
    }

    override fun doWork(): ListenableWorker.Result {
        // Exceptions from path lookup or deletion are swallowed, and a false result from delete
        // (for example, no file) is ignored. The job reports success either way.
        try {
            val logPath = CharonVpnLog.getPath(context)
            File(logPath).delete()
        } catch (e: Exception) {
        }

        return Result.success()
    }
}
