/*
 * Keeps one in-memory reply form and turns store actions into new states that it dispatches.
 * LoadForm builds the form once from the datastore's contact form options and the saved
 * conversation draft. Attachment and validation actions copy that form, store the copy back in
 * form and dispatch it, so LoadForm must run before them. SendReply sends on a coroutine and
 * raises the isSending flag, which makes CloseScreen answer with a loading state instead of saving
 * the draft.
 */
package com.melvinia.beacon.internal.domain.conversation.reply

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.data.BeaconDraftsProvider
import com.melvinia.beacon.internal.domain.message.ContactFormMiddleware
import com.melvinia.beacon.internal.store.AttachmentAction
import com.melvinia.beacon.internal.store.AttachmentState
import com.melvinia.beacon.internal.store.BaseMiddleware
import com.melvinia.beacon.internal.store.ComposeState
import com.melvinia.beacon.internal.store.ReplyFormAction
import com.melvinia.beacon.internal.store.ReplyScreenAction
import com.melvinia.beacon.internal.store.StoreAction
import com.melvinia.beacon.internal.store.ViewState
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ReplyFormReducer(
    private val sendReplyUseCase: SendReplyUseCase,
    private val datastore: BeaconDatastore,
    private val draftsProvider: BeaconDraftsProvider,
    private val uiContext: CoroutineContext = Dispatchers.Main,
    private val ioContext: CoroutineContext = Dispatchers.IO
) : BaseMiddleware() {

    /**
     * The form every attachment and validation branch starts from; reading it before LoadForm
     * throws, because it is lateinit.
     */
    private lateinit var form: ComposeState.LoadedState
    private val emptyText = ""
    /**
     * Set to true before the send starts and back to false after sendReply returns; only
     * CloseScreen reads it.
     */
    private var isSending = false
    /**
     * Assigned only by LoadForm; the loaded state keeps its own copy, which ValidateForm clears.
     */
    private lateinit var originalDraft: String

    override fun reduce(action: StoreAction, previousState: ViewState) {
        when (action) {
            is AttachmentAction.AttachmentRemoveAction -> {
                // The removed id is kept in the map with a DeletedAttachment marker rather than
                // dropped, and hasContent is carried over unchanged.
                val current = form
                val newAttachments =
                    current.attachments.toMutableMap().apply {
                        set(
                            action.id,
                            AttachmentAction.DeletedAttachment(
                                AttachmentState.AttachmentRemoved(attachmentId = action.id)
                            )
                        )
                    }
                val updatedState =
                    current.copy(
                        attachments = newAttachments,
                        hasContent = current.hasContent
                    )
                form = updatedState

                dispatch(updatedState)
            }
            is AttachmentAction.AttachmentAddAction -> {
                val current = form
                val attachments = current.attachments
                // Adding is ignored once the attachment limit has been reached
                if (attachments.values.count { it is AttachmentAction.AddedAttachment } == ContactFormMiddleware.MAX_ATTACHMENTS) {
                    dispatch(AttachmentAction.AttachmentsIdle)
                    return
                }
                val newAttachments =
                    attachments.toMutableMap().apply {
                        set(
                            action.attachment.id,
                            AttachmentAction.AddedAttachment(
                                AttachmentState.AttachmentAdded(action.attachment)
                            )
                        )
                    }
                // Content is judged from the loaded draft, not from typed text: an empty draft
                // plus one attachment gives true, because the map is no longer empty.
                val updatedState =
                    current.copy(
                        attachments = newAttachments,
                        hasContent =
                            hasContent(
                                current.originalDraft,
                                newAttachments
                            )
                    )
                form = updatedState
                dispatch(updatedState)
            }
            is ReplyFormAction.LoadForm -> {
                // A later LoadForm re-dispatches the existing form without reading the draft
                // again.
                if (this::form.isInitialized) {
                    dispatch(form)
                    return
                }

                val options = datastore.contactFormOptions
                originalDraft = draftsProvider.conversationDraft(action.conversationId)
                // Uses isNotEmpty, so a draft of only spaces still counts as content here.
                val hasContent = originalDraft.isNotEmpty()
                val formState =
                    ComposeState.LoadedState(
                        formOptions = options,
                        emailAddress = emptyText,
                        attachments = emptyMap(),
                        hasContent = hasContent,
                        originalDraft = originalDraft
                    )
                form = formState
                dispatch(formState)
            }
            is ReplyFormAction.ValidateForm -> {
                val current = form
                // The action's message now stands for the text, so the loaded draft is cleared.
                // For example, message "  " with no attachment entries gives false, and any entry
                // gives true.
                val updatedState =
                    current.copy(
                        originalDraft = emptyText,
                        hasContent = hasContent(action.message, form.attachments)
                    )
                form = updatedState
                dispatch(updatedState)
            }
            is ReplyFormAction.CloseScreen -> {
                // While a send is running, closing dispatches LoadingState and leaves the saved
                // draft untouched.
                if (isSending) {
                    dispatch(ComposeState.LoadingState)
                    return
                }

                draftsProvider.setConversationDraft(action.conversationId, action.draft)
                // Blank drafts are still saved, but they report no content to the close action.
                val hasContent = action.draft.isNotBlank()
                dispatch(ReplyScreenAction.CloseReplyScreen(hasContent))
            }
            is ReplyFormAction.SendReply -> {
                val message = action.message
                val attachments = action.attachments

                // With no text and no attachments nothing is sent, and no coroutine is launched.
                if (attachments.isEmpty() && message.isBlank()) {
                    dispatch(ReplyScreenAction.ReplyScreenCancelled)
                    return
                }

                // The flag change and LoadingState happen on uiContext. sendReply, the flag reset
                // and the result dispatch all run on ioContext.
                GlobalScope.launch(uiContext) {
                    setSending(true)
                    dispatch(ComposeState.LoadingState)
                    withContext(ioContext) {
                        val result = sendReplyUseCase.sendReply(action.conversationId, message, attachments)
                        setSending(false)
                        dispatch(result)
                    }
                }
            }
            else -> {
                // Any other action resets the view to IdleState.
                dispatch(ViewState.IdleState)
            }
        }
    }

    /**
     * Any map entry, even a DeletedAttachment marker, counts as content; only an empty map falls
     * back to whether the message is non-blank.
     */
    private fun hasContent(
        message: String,
        attachments: Map<String, AttachmentAction>
    ): Boolean =
        if (attachments.isEmpty()) {
            message.isNotBlank()
        } else {
            true
        }

    fun setSending(sending: Boolean) {
        isSending = sending
    }
}
