/*
 * Uri scheme checks and a reset of a folder's beacon subfolder. The checks are exact,
 * case-sensitive matches, and a uri with no scheme matches neither.
 */
package com.melvinia.beacon.internal.extensions

import android.net.Uri
import java.io.File

internal fun Uri.isContentScheme() = scheme == "content"

internal fun Uri.isFileScheme() = scheme == "file"

/**
 * The beacon's folder inside this one, emptied (and made if missing).
 */
internal fun File.cleanUpBeaconFolder(): File = File(this, "beacon").apply {
    // Called on filesDir, this also deletes the copies handleAttachment keeps there.
    deleteRecursively()
    mkdirs()
}
