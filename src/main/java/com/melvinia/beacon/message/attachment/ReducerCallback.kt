/*
 * Reports each stage of one attachment download to a reducer as an AttachmentAction tagged with
 * that attachment's filename: start becomes a downloading action, success a downloaded action
 * carrying the saved file, and failure an error action.
 */
package com.melvinia.beacon.message.attachment

import com.melvinia.beacon.internal.store.AttachmentAction
import com.melvinia.beacon.internal.store.AttachmentAction.DownloadedThreadAttachment
import com.melvinia.beacon.internal.store.AttachmentAction.DownloadingError
import com.melvinia.beacon.internal.store.AttachmentAction.DownloadingThreadAttachment
import com.melvinia.beacon.internal.store.AttachmentStoreAction.DownloadAttachment
import java.io.File

internal class ReducerCallback(
    val reducer: (AttachmentAction, filename: String) -> Unit,
    val action: DownloadAttachment
) : AttachmentCallback {

    override fun onStart() {
        reducer(
            DownloadingThreadAttachment(action.attachment),
            action.attachment.filename
        )
    }

    override fun onDownloaded(downloadedFile: File) {
        reducer(
            DownloadedThreadAttachment(action.attachment, downloadedFile),
            action.attachment.filename
        )
    }

    /**
     * The error action carries only the throwable, so the attachment is known only through the
     * filename argument.
     */
    override fun onError(throwable: Throwable) {
        reducer(
            DownloadingError(throwable),
            action.attachment.filename
        )
    }
}
