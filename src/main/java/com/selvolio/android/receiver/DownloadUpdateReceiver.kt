/*
 * Handles a tap on the update notification. It opens the URL from the extra "extra_url" in a
 * browser and removes the notification with id 445.
 */
package com.selvolio.android.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.app.NotificationManagerCompat

class DownloadUpdateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val url = intent?.getStringExtra(EXTRA_URL)
        // If the context, the intent or the URL extra is missing, the broadcast does nothing.
        if (context != null && intent != null && url != null) {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // The new-task flag is required because the activity is started from a receiver
            // context, not from an activity.
            browserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(browserIntent)
            NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID)
        }
    }

    companion object {

        const val NOTIFICATION_ID = 445
        const val EXTRA_URL = "extra_url"
    }
}
