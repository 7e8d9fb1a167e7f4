/*
 * Builds and posts the notification for one Beacon conversation message. Tapping it opens the
 * conversation screen. On Android N and later it also carries an inline reply action, which
 * broadcasts to BeaconPushReplyReceiver using the keys in the companion object. The conversation
 * id, parsed as an Int, is used as the notification id and as both pending-intent request codes. A
 * later notification for the same conversation therefore replaces the earlier one and refreshes
 * its intents.
 */
package com.melvinia.beacon.internal.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import com.melvinia.beacon.internal.common.BeaconColours
import com.melvinia.beacon.internal.core.model.BeaconNotification
import com.melvinia.beacon.internal.domain.conversation.BeaconConversationActivity
import com.melvinia.beacon.internal.extensions.fromHtml
import com.melvinia.beacon.internal.extensions.fromHtmlCompact
import com.melvinia.beacon.ui.R

internal class PushNotificationHelper(
    private val beaconColours: BeaconColours
) {

    fun showNotification(
        context: Context,
        notification: BeaconNotification
    ) {
        // The conversation id string is parsed as an Int, so "1234" gives notification id 1234. A
        // non-numeric id throws NumberFormatException, and nothing is posted.
        val notificationId = notification.conversationId.toInt()
        val channelId = context.getString(R.string.hs_beacon_notification_channel_id)
        val channelName = context.getString(R.string.hs_beacon_notification_channel_name)

        val intent = BeaconConversationActivity.createIntent(context, notification)
        // FLAG_ONE_SHOT lets this pending intent fire only once; the conversation's own request
        // code keeps each conversation's intent apart.
        val pendingIntent = PendingIntent.getActivity(
            context,
            notificationId /* Request code */,
            intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val primaryColor = beaconColours.getPrimaryColor()
        val notificationTitle = notification.title.fromHtmlCompact()
        val notificationBody = notification.body.fromHtml()

        val builder = NotificationCompat.Builder(context, channelId)
            .setColor(primaryColor)
            .setSmallIcon(R.drawable.hs_beacon_ic_notification)
            .setContentTitle(notificationTitle)
            .setContentText(notificationBody)
            .setAutoCancel(true)
            .setSound(soundUri)
            .setContentIntent(pendingIntent)

        // Add a reply action
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Inline RemoteInput replies are only offered from API 24 (N) onward, so older devices
            // get the notification without a reply action.
            val conversationId = notification.conversationId
            val replyLabel: String = context.getString(R.string.hs_beacon_notification_reply_action_label)
            val remoteInput = RemoteInput.Builder(replyKeyExtra).setLabel(replyLabel).build()
            val replyIntent = Intent(context, BeaconPushReplyReceiver::class.java).apply {
                action = replyActionName
                putExtra(conversationIdExtra, conversationId)
                // This key matches the one BeaconPushReplyReceiver reads, so it can re-post under
                // the same id and replace this notification.
                putExtra("android.intent.extra.NOTIFICATION_ID", notificationId)
            }
            // This gives the same integer as notificationId, so each conversation has its own
            // broadcast intent. FLAG_UPDATE_CURRENT then refreshes its extras. FLAG_MUTABLE lets
            // the system add the typed RemoteInput results when the intent fires.
            val requestCode = Integer.valueOf(conversationId)
            val replyPendingIntent = PendingIntent.getBroadcast(
                context, requestCode, replyIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )

            // Create the reply action and add the remote input.
            val action = NotificationCompat.Action.Builder(
                R.drawable.hs_beacon_notif_action_reply, replyLabel, replyPendingIntent
            ).addRemoteInput(remoteInput).build()
            builder.addAction(action)
        }

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Notification channels exist only from API 26 (O). Creating one whose id already exists
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // Notifying with an id that is already showing replaces that notification rather than
        // adding another.
        notificationManager.notify(notificationId, builder.build())
    }

    /**
     * These are the action and extra keys that BeaconPushReplyReceiver matches and reads, so both
     * sides must use the same values.
     */
    companion object {
        @JvmStatic
        val replyKeyExtra = "com.melvinia.beacon.NOTIFICATION_KEY_REPLY"
        @JvmStatic
        val replyActionName = "com.melvinia.beacon.ACTION_REPLY"
        @JvmStatic
        val conversationIdExtra = "com.melvinia.beacon.EXTRA_CONVERSATION_ID"
    }
}
