/*
 * Adapts API download events to an AttachmentCallback: start and error pass straight through, and
 * a successful response body goes to the downloader to be saved.
 */
package com.melvinia.beacon.message.attachment

import com.melvinia.beacon.internal.api.DownloadCallback
import com.melvinia.beacon.internal.model.BeaconAttachment
import java.io.File
import okhttp3.ResponseBody

internal class ApiDownloadCallback(
    private val downloader: AttachmentDownloader,
    private val callback: AttachmentCallback,
    private val downloadFile: File,
    private val attachment: BeaconAttachment
) : DownloadCallback {

    override fun onSuccess(body: ResponseBody) {
        // The downloader, not this class, reports the saved file or a failure to callback.
        downloader.saveBody(
            downloadFile,
            attachment.filename,
            body,
            callback
        )
    }

    override fun onStart() {
        callback.onStart()
    }

    override fun onError(throwable: Throwable) {
        callback.onError(throwable)
    }
}
