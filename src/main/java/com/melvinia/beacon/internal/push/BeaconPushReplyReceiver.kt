/*
 * Handles the inline reply typed into a Beacon notification. The reply text comes from
 * RemoteInput, and the conversation and notification ids come from the extras that
 * PushNotificationHelper placed on the intent. The text is sent through the injected use case. The
 * same notification id is then re-posted with a short header, so the original notification is
 * replaced.
 */
package com.melvinia.beacon.internal.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.RemoteInput
import com.melvinia.beacon.di.BeaconKoinAccess
import com.melvinia.beacon.di.KoinInitialiser
import com.melvinia.beacon.core.di.inject
import com.melvinia.beacon.internal.common.BeaconStringResolver
import com.melvinia.beacon.internal.domain.conversation.reply.SendReplyUseCase
import com.melvinia.beacon.ui.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class BeaconPushReplyReceiver : BroadcastReceiver(), BeaconKoinAccess {
    /**
     * This is the same key PushNotificationHelper uses when it stores the notification id on the
     * reply intent.
     */
    private val notificationIdExtra = "android.intent.extra.NOTIFICATION_ID"
    internal val sendReplyUseCase: SendReplyUseCase by inject()
    internal val stringResolver: BeaconStringResolver by inject()

    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts with any other action are ignored, so nothing is initialised or sent for
        // them.
        if (intent.action == PushNotificationHelper.replyActionName) {
            // Koin is initialised before the injected properties are first read, because a reply
            // can wake the process before the app has set Koin up.
            KoinInitialiser.holder.initialize(context)

            // The header is built from a resolved prefix and suffix joined by a space, and becomes
            // the text of the replacement notification.
            val header = "${stringResolver.getPrefix()} ${stringResolver.getSuffix()}"

            val replyCharSequence: CharSequence? = RemoteInput
                .getResultsFromIntent(intent)
                ?.getCharSequence(PushNotificationHelper.replyKeyExtra)
            // If the extra is missing, the id falls back to 0, and the replacement would then be
            // posted under id 0.
            val notificationId = intent.getIntExtra(notificationIdExtra, 0)
            val conversationId = intent.getStringExtra(PushNotificationHelper.conversationIdExtra)
            val channelId = context.getString(R.string.hs_beacon_notification_channel_id)

            // The reply is sent on IO, and only after it returns is the notification replaced on
            // Main, which ends the system's pending state for the reply field. goAsync keeps the
            // broadcast (and so the process) alive until then.
            val pendingResult = goAsync()
            GlobalScope.launch(Dispatchers.Main) {
                // If no reply text came through, nothing is sent, but the notification is still
                // replaced below.
                if (replyCharSequence != null) withContext(Dispatchers.IO) {
                    sendReplyUseCase.sendReply(
                        conversationId!!,
                        replyCharSequence.toString(),
                        emptyList()
                    )
                }

                // The replacement uses the same channel as the original but has no actions, so the
                // reply field goes away.
                val repliedNotification = NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.drawable.hs_beacon_ic_notification)
                    .setContentText(header)
                    .build()

                val notificationManager = NotificationManagerCompat.from(context)
                // Posting under the original id replaces the notification that held the reply
                // action.
                notificationManager.notify(notificationId, repliedNotification)
            }.invokeOnCompletion { pendingResult.finish() }
        }
    }
}
