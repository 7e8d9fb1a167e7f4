package com.melvinia.beacon.message.attachment

import com.melvinia.beacon.internal.store.PendingAttachment

/** An attachment could not be uploaded, so the message was not sent. */
class UploadException(val attachment: PendingAttachment) : Exception("Upload failed: " + attachment.filename)
