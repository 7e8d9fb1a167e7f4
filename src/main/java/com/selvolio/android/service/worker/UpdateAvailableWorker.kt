/*
 * Checks daily whether a newer APK build is listed and notifies the user if so. schedule registers
 * the unique periodic job only when the updateSystem feature is on. Each run asks
 * AdblockApkVersionsApi for its sorted list, takes the last entry, and compares its buildNumber
 * with installedVersionCode. Only a strictly higher number triggers the Firebase update
 * notification.
 */
package com.selvolio.android.service.worker

import android.content.Context

import androidx.core.content.pm.PackageInfoCompat
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.selvolio.android.service.FirebasePushService
import com.selvolio.android.util.getResourceProvider
import com.selvolio.android.util.api.AdblockApkVersionsApi

import java.util.concurrent.TimeUnit

class UpdateAvailableWorker(private val context: Context, params: WorkerParameters) :
    Worker(context, params) {

    companion object {
        fun schedule(context: Context) {
            // Without the updateSystem feature, no job is registered.
            if (!getResourceProvider(context).appFeatures.updateSystem) return

            val workRequest =
                PeriodicWorkRequest.Builder(UpdateAvailableWorker::class.java, 1, TimeUnit.DAYS, 1, TimeUnit.HOURS)
                    .build()

            // KEEP means repeated calls leave the existing "vpn-update-available" schedule in
            // place instead of restarting its 1-day period.
            WorkManager.getInstance().enqueueUniquePeriodicWork(
                "vpn-update-available",
                ExistingPeriodicWorkPolicy.KEEP,
                workRequest
            )
        }

        /** The installed build's versionCode, which the listed build number is compared with. */
        fun installedVersionCode(context: Context): Long =
            PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
    }

    override fun doWork(): ListenableWorker.Result {
        // The feature is checked again at run time, because an already registered periodic job
        // keeps firing after schedule has stopped adding it.
        if (!getResourceProvider(context).appFeatures.updateSystem) return Result.success()

        // The last element of the sorted list is treated as the newest release. An empty list
        // yields null and ends the run with success.
        val availableRelease = AdblockApkVersionsApi().querySortedApkList().lastOrNull()
            ?: return Result.success()

        // For example, a listed build 42 against an installed versionCode of 41 goes on to notify,
        // while 41 or lower returns here.
        if (availableRelease.buildNumber <= installedVersionCode(context)) return Result.success()

        FirebasePushService.generateNotificationOfUpdate(
            context,
            "Adblock Update Available",
            "Tap to download and install the new release!"
        )

        return Result.success()
    }

}
