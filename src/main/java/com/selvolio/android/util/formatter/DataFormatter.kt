/*
 * Converts byte counts to one-decimal labels in binary units, picking the largest unit above 1,
 * e.g. 1572864 bytes gives 1.5 MB.
 */
package com.selvolio.android.util.formatter

import java.text.DecimalFormat

object DataFormatter {

    const val BYTES_PER_MB = 1048576L

    const val BYTES_PER_GB = 1073741824L

    fun formatUsageLabel(amount: Long): String {
        val kb = (amount / 1024.0)
        val mb = (kb / 1024.0)
        val gb = (mb / 1024.0)
        val tb = (gb / 1024.0)
        val dec = DecimalFormat("0.0")

        // The comparison is strict, so exactly 1048576 bytes gives 1024.0 KB, not 1.0 MB.
        return if (tb > 1) {
            dec.format(tb) + " TB"
        } else if (gb > 1) {
            dec.format(gb) + " GB"
        } else if (mb > 1) {
            dec.format(mb) + " MB"
        } else {
            dec.format(kb) + " KB"
        }
    }
}
