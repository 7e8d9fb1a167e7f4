package com.selvolio.android.util.api

data class ApkVersion (
    val fileName: String,
    val version: String,
    val buildNumber: Int
) {
    companion object {
        fun parse(file: String): ApkVersion {
            // Strip the name prefix and everything from the first dash up to "apk"
            val version = file.replace("Adblock-Mobile-", "").replace(Regex("-.*apk"), "")
            // E.g. "1.2.345" gives build number 345; a last part that is not a number throws
            // NumberFormatException.
            val buildNumber = version.split(".").lastOrNull()?.toInt() ?: 0

            return ApkVersion(
                fileName = file,
                version = version,
                buildNumber = buildNumber)
        }
    }
}
