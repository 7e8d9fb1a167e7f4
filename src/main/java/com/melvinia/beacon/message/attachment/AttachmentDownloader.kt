package com.melvinia.beacon.message.attachment

import com.melvinia.beacon.internal.api.ApiClient
import com.melvinia.beacon.internal.extensions.cleanUpBeaconFolder
import com.melvinia.beacon.internal.model.BeaconAttachment
import java.io.File
import java.io.IOException
import okhttp3.ResponseBody
import okio.BufferedSink
import okio.BufferedSource
import okio.Okio

internal class AttachmentDownloader(
    private val apiClient: ApiClient
) : AttachmentService {

    override fun download(
        downloadFile: File,
        conversationId: String,
        attachment: BeaconAttachment,
        callback: AttachmentCallback
    ) {

        apiClient.downloadAttachment(
            conversationId,
            attachment.id,
            ApiDownloadCallback(
                downloader = this,
                callback = callback,
                downloadFile = downloadFile,
                attachment = attachment
            )
        )
    }

    fun saveBody(
        fileDir: File,
        filename: String,
        body: ResponseBody,
        callback: AttachmentCallback
    ) {

        val cacheDir = fileDir.cleanUpBeaconFolder()
        // For example, "report.v2.pdf" gives prefix "report.v2" and suffix ".pdf". A name without a
        // dot gets the suffix ".". A prefix is made at least 3 characters long, as createTempFile needs.
        val nameAndExtension = if (filename.contains(".")) {
            listOf(filename.substringBeforeLast("."), filename.substringAfterLast("."))
        }
        else {
            listOf(filename, "")
        }
        val attachmentFile =
            File.createTempFile(nameAndExtension[0].padEnd(3, '_'), "." + nameAndExtension[1], cacheDir)

        try {
            val inputStream: BufferedSource = body.source()
            val outputStream: BufferedSink = Okio.buffer(Okio.sink(attachmentFile))

            // Copies at most 8192 bytes per read and emits each chunk to the file. read returns -1
            // at end of stream, which ends the loop.
            do {
                val bytesRead = inputStream.read(outputStream.buffer(), 8192L)
                outputStream.emit()
            }
            while (bytesRead > -1)

            outputStream.flush()
            outputStream.close()
            inputStream.close()

            // Reached only after both streams are closed, so the file is complete when handed
            // over.
            callback.onDownloaded(attachmentFile)
        }
        catch (exception: IOException) {
            // Only IOException is caught and reported through the callback; other exceptions
            // propagate. The response is closed and the partial file removed.
            body.close()
            attachmentFile.delete()
            callback.onError(exception)
        }
    }
}
