/*
 * States of the reply screen's compose form; the reducer publishes one at a time, and the screen
 * reads LoadedState through its accessors rather than its fields.
 */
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
    ) : ComposeState() {
        fun config() = formOptions
        fun sendEnabled() = hasContent
        fun attachments() = attachments

        /**
         * The reply's saved draft, which the message field opens with.
         */
        fun initialText() = originalDraft

        /**
         * A reply without a draft starts empty.
         */
        fun startMessageText() = ""
    }

    object LoadingState : ComposeState()

    /**
     * With a private constructor, instance is the only SentState, so every sent screen sees the
     * same object.
     */
    class SentState private constructor() : ComposeState() {
        companion object {
            val instance = SentState()
        }
    }

    /**
     * Extends ViewState.ConversationsLoaded, not ComposeState, so it matches checks for that class
     * only.
     */
    class ErrorState(error: Throwable) : ViewState.ConversationsLoaded(error)
}
