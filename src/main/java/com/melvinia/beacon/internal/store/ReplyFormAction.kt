/*
 * Actions of the reply screen: load the form for a conversation, check the message text, send it
 * with its pending attachments, or close with the unsent text.
 */
package com.melvinia.beacon.internal.store

internal sealed class ReplyFormAction : StoreAction {
    data class LoadForm(val conversationId: String) : ReplyFormAction()
    data class ValidateForm(val message: String) : ReplyFormAction()
    data class SendReply(
        val conversationId: String,
        val message: String,
        val attachments: List<PendingAttachment>
    ) : ReplyFormAction()

    /**
     * Passes the unsent message text as the draft, keyed by the conversation id.
     */
    data class CloseScreen(val conversationId: String, val draft: String) : ReplyFormAction()
}
