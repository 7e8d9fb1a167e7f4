/*
 * Receives Firebase messages and passes only those recognised as Beacon notifications to a shared
 * processor, which gets this service as its context. Refreshed tokens go to Beacon so push
 * registration can use the new token.
 */
package com.melvinia.beacon.internal.push

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.ui.BeaconPushNotificationsProcessor

internal class BeaconFirebaseMessagingService : FirebaseMessagingService() {

    private val pushNotificationsProcessor = BeaconPushNotificationsProcessor()

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Only the message's data payload is inspected; non-Beacon messages are dropped without
        // any action.
        remoteMessage?.data?.let { data ->
            if (BeaconPushNotificationsProcessor.isBeaconNotification(data)) {
                pushNotificationsProcessor.process(this@BeaconFirebaseMessagingService, data)
            }
        }
    }

    override fun onNewToken(refreshedToken: String) {
        super.onNewToken(refreshedToken)
        Beacon.setFirebaseCloudMessagingToken(refreshedToken)
    }
}
