package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.core.model.BeaconContactForm

/**
 * The reply form: its text state and attachments by id, while sending, sent, or failed.
 */
internal sealed class ComposeState : ViewState {
    data class LoadedState(
        val formOptions: BeaconContactForm,
        val emailAddress: String,
        val attachments: Map<String, AttachmentAction>,
        val hasContent: Boolean,
        val originalDraft: String
    ) : ComposeState()

    object LoadingState : ComposeState()

    class SentState private constructor() : ComposeState() {
        companion object {
            val instance = SentState()
        }
    }

    class ErrorState(error: Throwable) : ViewState.ConversationsLoaded(error)
}
