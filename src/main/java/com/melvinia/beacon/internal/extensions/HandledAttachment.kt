/*
 * Pairs the Uri an attachment came from with the AttachmentDocument built from it.
 */
package com.melvinia.beacon.internal.extensions

import android.net.Uri
import com.melvinia.beacon.core.document.AttachmentDocument

internal data class HandledAttachment(val originalUri: Uri, val docFile: AttachmentDocument)
