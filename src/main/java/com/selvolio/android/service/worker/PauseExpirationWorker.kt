/*
 * Ends a VPN pause when its expiry time arrives. schedule computes the seconds left until
 * Config.pauseExpiration and enqueues one delayed run under a unique name, replacing any earlier
 * one. cancel drops it. When the run fires, doWork records analytics, sets "vpn_enabled" to true,
 * reconnects the VPN, and broadcasts PAUSE_EXPIRED so listeners can react.
 */
package com.selvolio.android.service.worker

import android.content.Context
import android.content.Intent

import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.selvolio.android.data.Config
import com.selvolio.android.util.TimeUtils
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.vpn.VpnConnector
import com.selvolio.android.util.vpn.VpnPauseExpirationCheck

import java.util.concurrent.TimeUnit

class PauseExpirationWorker (private val context: Context, params: WorkerParameters) :
    Worker(context, params) {

    companion object {
        /**
         * The intent action sent once the pause has ended and a reconnect has been requested.
         */
        const val PAUSE_EXPIRED = "com.gibli.proxy.PAUSE_EXPIRED"

        /**
         * The one pending expiry: a new pause replaces it, and cancel() removes it.
         */
        const val WORK_NAME = "pause_expiration"

        fun schedule(context: Context) {
            // Schedules nothing unless VpnPauseExpirationCheck reports a pause in progress.
            if (!VpnPauseExpirationCheck.isPaused(context)) return

            // pauseExpiration and the current time are both in seconds. For example, an expiry of
            // 1000 at a current time of 700 gives a 300-second delay.
            val secondsUntilExpiration =
                Config.getInstance(context).pauseExpiration - TimeUtils.currentTimeInSeconds()

            val workRequest =
                OneTimeWorkRequest.Builder(PauseExpirationWorker::class.java)
                    .setInitialDelay(secondsUntilExpiration, TimeUnit.SECONDS)
                    .build()

            // REPLACE cancels any pending pause_expiration run, so only the most recent pause's
            // expiry stays queued.
            WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, workRequest)
        }

        fun cancel(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
        }
    }

    override fun doWork(): ListenableWorker.Result {
        AnalyticsHelper.vpnPauseExpired(context)

        // The enabled flag is written before the reconnect call, and the broadcast goes out last,
        // after connectVpn has been called.
        Config.getInstance(context).write(context, "vpn_enabled", true)
        VpnConnector.connectVpn(context)
        context.sendBroadcast(Intent(PAUSE_EXPIRED))

        return Result.success()
    }

}
