/*
 * Turns uri strings into pending attachments, each holding the original uri string and a document
 * built from a file path or a content uri.
 */
package com.melvinia.beacon.message.attachment

import android.content.Context
import android.net.Uri
import com.melvinia.beacon.core.document.AttachmentDocument
import com.melvinia.beacon.internal.extensions.isContentScheme
import com.melvinia.beacon.internal.extensions.isFileScheme
import com.melvinia.beacon.internal.store.PendingAttachment
import java.io.File

internal class AttachmentResolver(
    private val context: Context
) {

    fun resolveAttachments(uris: List<String>): List<PendingAttachment> {
        return uris
            .map { Uri.parse(it) }
            .filter { it.isContentScheme() || it.isFileScheme() }
            .map { uri ->
                PendingAttachment(
                    uri.toString(),
                    when (uri.scheme) {
                        "file" -> AttachmentDocument.fromFile(File(uri.path))
                        "content" -> AttachmentDocument.fromUri(context, uri)
                        else -> null //won't happen.
                    }!!
                )
            }
    }
}
