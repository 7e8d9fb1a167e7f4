/*
 * Contract for fetching a conversation attachment into a file, with progress reported through
 * AttachmentCallback's start, success and error methods.
 */
package com.melvinia.beacon.message.attachment

import com.melvinia.beacon.internal.model.BeaconAttachment
import java.io.File

/**
 * Downloads a conversation's attachment into downloadFile's folder, reporting to the callback.
 */
internal interface AttachmentService {
    fun download(
        downloadFile: File,
        conversationId: String,
        attachment: BeaconAttachment,
        callback: AttachmentCallback
    )
}

internal interface AttachmentCallback {
    fun onStart()
    fun onDownloaded(downloadedFile: File)
    fun onError(throwable: Throwable)
}
