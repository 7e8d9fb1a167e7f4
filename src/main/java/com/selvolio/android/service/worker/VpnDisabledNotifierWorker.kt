/*
 * Posts the VPN-disabled notification every two days whenever the stored config says the VPN is
 * off. schedule must be called to register the periodic job, and each run reads the config afresh
 * through the getters below.
 */
package com.selvolio.android.service.worker

import android.content.Context

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.selvolio.android.data.Config
import com.selvolio.android.util.notification.VpnDisabledNotifier

import java.util.concurrent.TimeUnit

/**
 * A background worker for [VpnDisabledNotifier]. If the user hasn't turned the VPN back on
 * again, this worker will notify the user that the VPN is disabled.
 */
class VpnDisabledNotifierWorker(
    private val context: Context,
    params: WorkerParameters
) : Worker(context, params) {
    companion object {
        fun schedule(context: Context) {
            // A repeat interval of 2 days with a 1-hour flex window, so each run falls within the
            // last hour of its period.
            val work = PeriodicWorkRequest.Builder(
                VpnDisabledNotifierWorker::class.java,
                2,
                TimeUnit.DAYS,
                1,
                TimeUnit.HOURS
            )
            val request = work.build()
            // KEEP leaves an existing "vpn-disabled" job untouched, so calling schedule again does
            // not reset its timing.
            WorkManager
                .getInstance()
                .enqueueUniquePeriodicWork(
                    "vpn-disabled",
                    ExistingPeriodicWorkPolicy.KEEP,
                    request
                )
        }
    }

    override fun doWork(): Result {
        if (!config.isVpnOn) {
            notifier.notifyDisabled()
        }
        return Result.success()
    }

    val config get() = Config.getInstance(context)

    val notifier get() = VpnDisabledNotifier(context)
}
