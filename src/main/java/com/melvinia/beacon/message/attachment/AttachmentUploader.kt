package com.melvinia.beacon.message.attachment

import android.content.Context
import android.net.Uri
import com.melvinia.beacon.core.document.AttachmentDocument
import com.melvinia.beacon.internal.api.ApiClient
import com.melvinia.beacon.internal.extensions.isContentScheme
import com.melvinia.beacon.internal.store.PendingAttachment
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

internal class AttachmentUploader(
    private val apiClient: ApiClient,
    private val context: Context
) {

    /**
     * Uploads one by one in list order. Null results are dropped from the returned list. The first
     * failure throws UploadException for that attachment, and later ones are never attempted.
     */
    suspend fun uploadAttachments(attachmentList: List<PendingAttachment>): List<String> {
        return attachmentList.mapNotNull { pendingAttachment ->
            val uri = Uri.parse(pendingAttachment.originalUri)
            val document: AttachmentDocument = pendingAttachment.document

            val file = File(uri.path)
            // The file is not read here; okhttp reads it only when the request body is written. A
            // content uri (as the resolver keeps one) has no file path and is read through the
            // content resolver.
            val requestFile: RequestBody = if (uri.isContentScheme()) RequestBody.create(
                MediaType.parse(document.contentType),
                context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
            ) else RequestBody.create(
                MediaType.parse(document.contentType),
                file
            )

            val body = MultipartBody.Part.createFormData(
                "file",
                pendingAttachment.filename,
                requestFile
            )

            try {
                apiClient.uploadAttachment(pendingAttachment, body)
            }
            catch (throwable: Throwable) {
                // Control flow: if there is any error uploading an attachment stop everything.
                throw UploadException(pendingAttachment)
            }
        }
    }
}
