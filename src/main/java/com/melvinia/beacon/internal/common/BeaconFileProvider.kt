/*
 * Reuses FileProvider unchanged and supplies a fixed authority string beginning with a dot.
 */
package com.melvinia.beacon.internal.common

import androidx.core.content.FileProvider

class BeaconFileProvider: FileProvider() {
    companion object {
        fun getAuthority(): String {
            return ".hs.beacon.attachmentsProvider"
        }
    }
}
