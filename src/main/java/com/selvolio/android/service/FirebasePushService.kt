/*
 * Receives every cloud message, hands help-desk ones to that SDK, and turns the app's own pushes
 * into notifications when the user allows them. A message from UPDATE_TOPIC fetches the newest
 * release and posts a notification whose tap broadcasts its download URL to
 * DownloadUpdateReceiver. A web-app push logs its variant and posts a notification that starts the
 * web app's launcher activity with the variant as an extra. Both paths end in notify, which builds
 * an auto-cancelling notification on the given channel.
 */
package com.selvolio.android.service

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.ui.BeaconPushNotificationsProcessor
import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.data.webapp.WebAppAvailable
import com.selvolio.android.receiver.DownloadUpdateReceiver
import com.selvolio.android.util.api.AdblockApkVersionsApi
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.notification.NotificationChannelCreator

/**
 * Shows the pushes: the update-available topic's (tapping downloads the newest release) and the
 * web apps' (tapping opens the web app, which logs the push's variant).
 */
class FirebasePushService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Runs on every token refresh, so the help-desk SDK is kept on the device's current token.
        Beacon.setFirebaseCloudMessagingToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        // The manifest gives this service the higher priority, so it gets every message: the help desk's are handed on to its SDK.
        if (BeaconPushNotificationsProcessor.isBeaconNotification(data)) return BeaconPushNotificationsProcessor().process(this, data)
        // The app's own pushes are shown only when the user allows them in settings.
        if (!Config.getInstance(this).allowPushNotifications) return
        // The notification payload wins over the data keys; a message with neither title is
        // dropped, while a missing body just becomes empty text.
        val title = remoteMessage.notification?.title ?: data["title"] ?: return
        val text = remoteMessage.notification?.body ?: data["body"] ?: ""

        // onMessageReceived runs off the main thread, which the blocking release lookup in
        // generateNotificationOfUpdate needs.
        if (remoteMessage.from == UPDATE_TOPIC) {
            generateNotificationOfUpdate(this, title, text)
            return
        }

        // Matches the enum constant's name exactly and case-sensitively, so "YouTube" finds an app
        // but "youtube" or a missing key drops the push.
        val webApp = WebAppAvailable.values().firstOrNull { it.name == data[WEB_APP] } ?: return
        val variant = data[PUSH_NOTIFICATION_VARIANT] ?: return
        // Only these four web apps get a notification; any other known app returns here. The
        // analytics event is logged on receipt, before anything is shown.
        when (webApp) {
            WebAppAvailable.YouTube -> AnalyticsHelper.pushNotificationYoutube(this, variant)
            WebAppAvailable.Instagram -> AnalyticsHelper.pushNotificationInstagram(this, variant)
            WebAppAvailable.Reddit -> AnalyticsHelper.pushNotificationReddit(this, variant)
            WebAppAvailable.SoundCloud -> AnalyticsHelper.pushNotificationSoundcloud(this, variant)
            else -> return
        }
        val intent = Intent().setComponent(webApp.component(this))
            .putExtra(PUSH_NOTIFICATION_VARIANT, variant)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The ordinal as request code gives each web app its own PendingIntent, and
        // FLAG_UPDATE_CURRENT swaps in the latest variant; the shared WEB_APP_NOTIFICATION_ID
        // means a new web-app push replaces the one on screen.
        val contentIntent = PendingIntent.getActivity(this, webApp.ordinal, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        notify(this, NotificationChannelCreator.FCM_NOTIFICATIONS, WEB_APP_NOTIFICATION_ID, title, text, contentIntent)
    }

    companion object {
        const val UPDATE_TOPIC = "/topics/update-available"
        /** Data key naming the web app (a WebAppAvailable constant) a push is about. */
        const val WEB_APP = "web_app"
        /** Data key and extra of the push's variant, read by the web-app launcher activities. */
        const val PUSH_NOTIFICATION_VARIANT = "push-notification-variant"
        const val DOWNLOAD_URL = "https://s3-us-west-1.amazonaws.com/example-bucket/"
        const val WEB_APP_NOTIFICATION_ID = 446

        /**
         * Posts the update notification; tapping it hands the newest release's URL to
         * DownloadUpdateReceiver. Blocking (it fetches the release list): call it off the main thread.
         */
        fun generateNotificationOfUpdate(context: Context, title: String, text: String) {
            // The newest release is the last of the sorted list; an empty list posts nothing and
            // logs no analytics.
            val latest = AdblockApkVersionsApi().querySortedApkList().lastOrNull() ?: return
            val intent = Intent(context, DownloadUpdateReceiver::class.java)
                .putExtra(DownloadUpdateReceiver.EXTRA_URL, DOWNLOAD_URL + latest.fileName)
            val contentIntent = PendingIntent.getBroadcast(
                context, DownloadUpdateReceiver.NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            notify(context, NotificationChannelCreator.UPDATE_CHANNEL_ID, DownloadUpdateReceiver.NOTIFICATION_ID, title, text, contentIntent)
            AnalyticsHelper.updateNotification(context)
        }

        private fun notify(context: Context, channelId: String, id: Int, title: String, text: String, contentIntent: PendingIntent) {
            val notification = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.core_stat_fire)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .build()
            NotificationManagerCompat.from(context).notify(id, notification)
        }
    }
}
