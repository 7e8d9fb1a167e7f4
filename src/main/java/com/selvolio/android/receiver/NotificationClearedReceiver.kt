/*
 * When the notification is cleared, this logs an analytics event and schedules
 * StillInstalledWorker.
 */
package com.selvolio.android.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.selvolio.android.service.worker.StillInstalledWorker
import com.selvolio.android.util.logging.AnalyticsHelper

class NotificationClearedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // With a null context, neither the analytics call nor the scheduling happens.
        context?.let {
            AnalyticsHelper.peskyNotificationCleared(it)
            StillInstalledWorker.schedule(it)
        }
    }
}
