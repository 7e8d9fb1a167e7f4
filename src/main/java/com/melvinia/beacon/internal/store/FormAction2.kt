package com.melvinia.beacon.internal.store

internal sealed class FormAction2 : StoreAction {
    data class LoadForm(val conversationId: String) : FormAction2()
    data class ValidateForm(val message: String) : FormAction2()
    data class SendReply(
        val conversationId: String,
        val message: String,
        val attachments: List<PendingAttachment>
    ) : FormAction2()

    /**
     * Passes the unsent message text as the draft, keyed by the conversation id.
     */
    data class CloseScreen(val conversationId: String, val draft: String) : FormAction2()
}
