/*
 * Switches browser-based adblock on for all apps one minute after scheduling. schedule enqueues
 * only for the BROWSER_BASED_ADBLOCK app type and only while the Config flag simpleAdblockAllApps
 * is still false. doWork sets "simple_adblock_all_apps" to true and then restarts the VPN with
 * true.
 */
package com.selvolio.android.service.worker

import android.content.Context

import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.selvolio.android.data.Config
import com.selvolio.android.data.resources.VpnType
import com.selvolio.android.util.getResourceProvider
import com.selvolio.android.util.vpn.VpnRestarter

import java.util.concurrent.TimeUnit

class SimpleAdblockApplyAllAppsWorker(private val context: Context, params: WorkerParameters) : Worker(context, params) {

    companion object {
        fun schedule(context: Context) {
            // Every other app type returns here, so this worker only ever runs for the
            // browser-based adblock variant.
            if (getResourceProvider(context).appType != VpnType.BROWSER_BASED_ADBLOCK) return
            // Once the flag is true, later calls enqueue nothing, which keeps this a one-shot
            // change.
            if (Config.getInstance(context).simpleAdblockAllApps) return

            val adblockApplyWorkRequest =
                OneTimeWorkRequest.Builder(SimpleAdblockApplyAllAppsWorker::class.java)
                    .setInitialDelay(1, TimeUnit.MINUTES)
                    .build()

            WorkManager.getInstance().enqueue(adblockApplyWorkRequest)
        }
    }

    override fun doWork(): ListenableWorker.Result {
        // The setting is saved before the restart call. Restarting first would run it before the
        // new value is written.
        Config.getInstance(context).write(context, "simple_adblock_all_apps", true)

        VpnRestarter.restart(context, true)

        return Result.success()
    }
}
