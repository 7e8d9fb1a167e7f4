package com.melvinia.beacon.internal.common

import android.content.Context
import android.content.Intent

/**
 * The contact form, the conversations list and a conversation, started by class name: their
 * classes are not in the build yet. Callers move to the screens' own launchers once they are.
 */
internal object LaterScreens {
    const val SEND_MESSAGE = "com.melvinia.beacon.internal.domain.message.BeaconSendMessageActivity"
    const val CONVERSATIONS = "com.melvinia.beacon.internal.domain.conversations.BeaconConversationsActivity"
    const val CONVERSATION = "com.melvinia.beacon.internal.domain.conversation.BeaconConversationActivity"

    fun start(context: Context, className: String) {
        context.startActivity(Intent().setClassName(context, className))
    }
}
