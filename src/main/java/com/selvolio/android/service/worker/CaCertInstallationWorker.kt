/*
 * Reminds the user about the CA certificate. schedule returns early when the Config flag
 * scheduledCaCertNotification is set. Otherwise it writes the "ca_cert_notification" key and
 * enqueues a one-time run 12 hours later. When that run fires, doWork asks CertificateManager
 * whether the certificate is installed and posts the notifier's message only if it is not.
 */
package com.selvolio.android.service.worker

import android.content.Context

import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.selvolio.android.data.Config
import com.selvolio.android.util.CertificateManager
import com.selvolio.android.util.notification.CaCertNotifier

import java.util.concurrent.TimeUnit

class CaCertInstallationWorker(private val context: Context, params: WorkerParameters) :
    Worker(context, params) {

    /**
     * A custom getter with no backing field, so each access builds a fresh CaCertNotifier from the
     * worker's context.
     */
    private val caCertNotifier: CaCertNotifier
        get() = CaCertNotifier(context)

    companion object {
        fun schedule(context: Context) {
            if (Config.getInstance(context)
                    .scheduledCaCertNotification
            ) {
                return
            }

            // Remember that the reminder is scheduled so it is only queued once
            Config.getInstance(context)
                .write(context, "ca_cert_notification", true)

            // This is a plain enqueue, not unique work, so every call that gets past the flag
            // check adds another 12-hour request.
            val certInstallationRequest =
                OneTimeWorkRequest.Builder(CaCertInstallationWorker::class.java)
                    .setInitialDelay(12, TimeUnit.HOURS)
                    .build()

            WorkManager.getInstance().enqueue(certInstallationRequest)
        }
    }

    override fun doWork(): ListenableWorker.Result {
        val certificateManager = CertificateManager.getInstance(context)
        // Result.success is returned whether or not a notification was posted, so WorkManager
        // never retries this run.
        if (!certificateManager.isCertificateInstalled()) {
            caCertNotifier.notifyCert()
        }
        return Result.success()
    }
}
