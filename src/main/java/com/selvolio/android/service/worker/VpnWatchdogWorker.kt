/*
 * Checks every 15 minutes, with a 5-minute flex, whether the VPN should be on and whether the
 * system actually has it up. doWork first reads the stored config and the pause state. It then
 * uses the companion isVpnOn scan of system networks, and finally the connectivity checks on
 * InternetConnectedWorker, to choose between restarting through VpnRestarter and leaving things as
 * they are. Every path returns success, so the periodic schedule goes on without retries.
 */
package com.selvolio.android.service.worker

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.selvolio.android.data.Config
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.vpn.VpnPauseExpirationCheck
import com.selvolio.android.util.vpn.VpnRestarter

import java.util.concurrent.TimeUnit

/**
 * A background worker that implements a watchdog for VPN features.
 *
 * It restarts the VPN if it should be on but isn't running, or if it has lost its
 * internet connection while WiFi or mobile data is available.
 */
class VpnWatchdogWorker(
    private val context: Context,
    params: WorkerParameters
): Worker(context, params) {
    companion object {
        private const val TAG = "VpnWatchdog"

        fun schedule(context: Context) {
            val work = PeriodicWorkRequest.Builder(
                VpnWatchdogWorker::class.java,
                15,
                TimeUnit.MINUTES,
                5,
                TimeUnit.MINUTES
            )
            val request = work.build()
            WorkManager
                .getInstance()
                .enqueueUniquePeriodicWork(
                    "vpn-watchdog",
                    ExistingPeriodicWorkPolicy.KEEP,
                    request
                )
        }

        /**
         * Returns true only if some system network has the VPN transport and the config also says
         * the VPN is on; it does not check which app owns that VPN.
         */
        fun isVpnOn(context: Context): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            for (n in cm.allNetworks) {
                val caps = cm.getNetworkCapabilities(n)
                // Null capabilities, as for a network that has gone away, count as no VPN.
                if (caps?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true) {
                    return Config.getInstance(context).isVpnOn
                }
            }
            return false
        }
    }

    override fun doWork(): Result {
        val config = Config.getInstance(context)

        // Nothing is done when the stored setting is off or a pause is active, so a switched-off
        // or paused VPN is left alone.
        if (!config.isVpnOn || VpnPauseExpirationCheck.isPaused(config)) {
            return Result.success()
        }
        if (!isVpnOn(context)) {
            AnalyticsHelper.vpnWatchdogRestart(context)
            VpnRestarter.restart(context)
            Log.v(TAG, "Turning VPN back on.")
        } else {
            AnalyticsHelper.vpnWatchdogOk(context)
            if (!InternetConnectedWorker.hasInternetConnection()) {
                // Without WiFi or mobile data a restart could not bring back internet, so the VPN
                // is restarted only when connectivity exists but no internet gets through.
                if (!InternetConnectedWorker.hasDataOrWifi(context)) {
                    Log.v(TAG, "User has no WiFi or data connection. Keeping VPN on.")
                } else {
                    VpnRestarter.restart(context)
                    Log.v(TAG, "No internet connection. Restarting VPN.")
                }
            } else {
                Log.v(TAG, "VPN is on and has an internet connection.")
            }
        }
        return Result.success()
    }
}
