/*
 * Activity helpers for intent extras, finishing with a result, picking files, opening files in
 * other apps and turning a picked file into an attachment. A picked file comes back to
 * onActivityResult under BeaconActivity's file request code. From there handleAttachment checks
 * its size and, for a content uri, copies it into filesDir's beacon folder. openFile shares files
 * with viewer apps through the SDK's FileProvider.
 */
package com.melvinia.beacon.internal.extensions

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.melvinia.beacon.core.document.AttachmentDocument
import com.melvinia.beacon.internal.common.BeaconActivity
import com.melvinia.beacon.internal.common.BeaconFileProvider
import com.melvinia.beacon.internal.common.BeaconStringResolver
import com.melvinia.beacon.internal.domain.message.ContactFormMiddleware
import java.io.File

/**
 * A missing extra becomes an empty string, never null.
 */
internal fun Activity.getIntentStringExtra(key: String): String = intent.getStringExtra(key).orEmpty()

internal fun Activity.finishWithResult(resultCode: Int) {
    setResult(resultCode)
    finish()
}

/**
 * The system's file picker; the chosen file comes back in onActivityResult.
 */
internal fun Activity.openFileSelector() = startActivityForResult(
    Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE),
    BeaconActivity.getRequestCodeFile()
)

/**
 * Shows the file in a viewer app, shared through the SDK's FileProvider.
 */
internal fun Activity.openFile(file: File, onError: (Throwable) -> Unit) {
    try {
        // The authority is the app's package name plus the SDK's suffix, so it differs per host
        // app. A file outside the provider's configured paths makes getUriForFile throw, and that
        // failure reaches onError just like a missing viewer app does.
        val uri = FileProvider.getUriForFile(this, packageName + BeaconFileProvider.getAuthority(), file)
        startActivity(
            Intent(Intent.ACTION_VIEW).setDataAndType(uri, contentResolver.getType(uri))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        )
    } catch (e: Exception) {
        onError(e)
    }
}

internal fun Activity.openFileFromUri(uri: Uri) {
    // A file uri goes through openFile, so the viewer gets a content uri; its error handler here
    // is empty. Other uris are passed on as they are, with read permission.
    if (uri.isFileScheme()) {
        openFile(File(uri.path!!)) {}
    } else {
        startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }
}

/**
 * A picked file under the size limit becomes an attachment; one from a content provider is first
 * copied into the beacon folder under filesDir, so it can be uploaded as a file.
 */
internal fun Activity.handleAttachment(
    uri: Uri?,
    onHandled: (HandledAttachment) -> Unit,
    onError: (String) -> Unit,
    stringResolver: BeaconStringResolver
) {
    // A null uri, as from a cancelled pick, calls neither callback.
    uri ?: return
    if (uri.isFileScheme()) {
        val file = File(uri.path!!)
        // A file exactly at the limit is rejected too, since the check is >=.
        if (file.length() >= ContactFormMiddleware.ATTACHMENT_LIMIT) return onError(stringResolver.attachmentErrorMessage())
        return onHandled(HandledAttachment(uri, AttachmentDocument.fromFile(file)))
    }
    val document = AttachmentDocument.fromUri(this, uri)
    // The size is checked before copying, so an oversized file is never copied.
    if (document.size >= ContactFormMiddleware.ATTACHMENT_LIMIT) return onError(stringResolver.attachmentErrorMessage())
    // The copy keeps the document's filename, so picking another file with that name overwrites
    // the earlier copy. Nothing here catches a failed open or copy; the exception reaches the
    // caller.
    val copy = File(File(filesDir, "beacon").apply { mkdirs() }, document.filename)
    contentResolver.openInputStream(uri)!!.use { input -> copy.outputStream().use { input.copyTo(it) } }
    onHandled(HandledAttachment(Uri.fromFile(copy), AttachmentDocument.fromFile(copy)))
}
