/*
 * Checks whether a push payload belongs to the help desk and turns it into a shown notification;
 * process starts the dependency container before the notification helper is used.
 */
package com.melvinia.beacon.ui

import android.content.Context
import com.melvinia.beacon.core.di.inject
import com.melvinia.beacon.di.BeaconKoinAccess
import com.melvinia.beacon.di.KoinInitialiser
import com.melvinia.beacon.internal.core.model.BeaconNotification
import com.melvinia.beacon.internal.push.PushNotificationHelper

/**
 * Turns a help-desk push payload into a BeaconNotification and shows it.
 */
class BeaconPushNotificationsProcessor : BeaconKoinAccess {

    private val pushNotificationHelper: PushNotificationHelper by inject()

    fun process(context: Context, data: Map<String, String>) {
        KoinInitialiser.KoinStarter.instance.initialize(context)
        // getValue throws if the payload has no conversation id; title and body fall back to
        // empty.
        val notification = BeaconNotification(
            data.getValue(CONVERSATION_ID), data[TITLE].orEmpty(), data[BODY].orEmpty()
        )
        pushNotificationHelper.showNotification(context, notification)
    }

    companion object {
        /**
         * isBeaconNotification accepts a value such as 42, but not abc or a missing key.
         */
        const val CONVERSATION_ID = "conversationId"
        const val TITLE = "title"
        const val BODY = "body"

        /** A help-desk payload carries the numeric id of the conversation it is about. */
        @JvmStatic
        fun isBeaconNotification(data: Map<String, String>): Boolean =
            data[CONVERSATION_ID]?.toIntOrNull() != null
    }
}
