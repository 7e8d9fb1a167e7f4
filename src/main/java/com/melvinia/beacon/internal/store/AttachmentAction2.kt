package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.model.BeaconAttachment
import java.io.File

/**
 * Attachment progress published as view state. Only the download request carries a conversation
 * id.
 */
internal sealed class AttachmentAction2 : ViewState2 {
    object AttachmentsIdle : AttachmentAction2()
    data class AddedAttachment(val attachmentState: AttachmentState) : AttachmentAction2()
    data class DeletedAttachment(val attachmentState: AttachmentState) : AttachmentAction2()
    data class DownloadThreadAttachment(
        val conversationId: String,
        val attachment: BeaconAttachment
    ) : AttachmentAction2()

    data class DownloadingThreadAttachment(val attachment: BeaconAttachment) : AttachmentAction2()
    data class DownloadedThreadAttachment(
        val attachment: BeaconAttachment,
        val downloadedFile: File
    ) : AttachmentAction2()

    /**
     * Carries only the throwable, so it does not record which attachment failed.
     */
    data class DownloadingError(val throwable: Throwable) : AttachmentAction2()
}
