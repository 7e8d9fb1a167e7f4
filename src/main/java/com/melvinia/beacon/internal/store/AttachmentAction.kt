/*
 * Attachment actions and states. A form tracks its attachments as a map from id to
 * AttachmentState, and toAttachmentList turns that map into the attachments still added. A thread
 * attachment moves from a selection or download request to the downloading, downloaded or error
 * states.
 */
package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.model.BeaconAttachment
import java.io.File

/**
 * Attachment actions a screen sends (add, remove, download), and attachment progress published as
 * view state. Only the download request carries a conversation id.
 */
internal sealed class AttachmentAction : ViewState, StoreAction {
    /**
     * An object, so every idle state is the same instance.
     */
    object AttachmentsIdle : AttachmentAction()
    data class AttachmentAddAction(val attachment: PendingAttachment) : AttachmentAction()
    data class AttachmentRemoveAction(val id: String) : AttachmentAction()
    data class AddedAttachment(val attachmentState: AttachmentState) : AttachmentAction()
    data class DeletedAttachment(val attachmentState: AttachmentState) : AttachmentAction()
    data class DownloadThreadAttachment(
        val conversationId: String,
        val attachment: BeaconAttachment
    ) : AttachmentAction()

    data class DownloadingThreadAttachment(val attachment: BeaconAttachment) : AttachmentAction()
    data class DownloadedThreadAttachment(
        val attachment: BeaconAttachment,
        val downloadedFile: File
    ) : AttachmentAction()

    /**
     * Carries only the throwable, so it does not record which attachment failed.
     */
    data class DownloadingError(val throwable: Throwable) : AttachmentAction()
}

/**
 * A thread attachment the customer tapped, and its download into downloadFile's folder.
 */
internal sealed class AttachmentStoreAction : AttachmentAction() {
    data class AttachmentSelected(val conversationId: String, val attachment: BeaconAttachment) :
        AttachmentStoreAction()

    /**
     * Unlike DownloadThreadAttachment, this one names the target file as well as the conversation.
     */
    data class DownloadAttachment(
        val downloadFile: File,
        val conversationId: String,
        val attachment: BeaconAttachment
    ) : AttachmentStoreAction()
}

/**
 * A form's attachment by its id: added, or removed (the id stays, marked removed).
 */
internal sealed class AttachmentState {
    data class AttachmentAdded(val attachment: PendingAttachment) : AttachmentState()
    /**
     * Keeping a Removed entry instead of deleting the key leaves the id in the map, and
     * toAttachmentList skips it.
     */
    data class AttachmentRemoved(val attachmentId: String) : AttachmentState()
}

/**
 * Removed entries are dropped and the rest keep the map's iteration order. For example, {a: Added,
 * b: Removed, c: Added} gives the attachments of a and c.
 */
internal fun Map<String, AttachmentState>.toAttachmentList(): List<PendingAttachment> =
    values.filterIsInstance<AttachmentState.AttachmentAdded>().map { it.attachment }
