/*
 * Callbacks that the check and download tasks use to report each outcome back to the update
 * screen.
 */
package com.selvolio.android.util.download_update

import com.selvolio.android.util.api.ApkVersion

import java.io.File

/**
 * Interface to update the UI of DownloadUpdateActivity from other classes without exposing extra logic.
 */
interface DownloadUpdateProgressUpdate {
    fun onNewVersionAvailable(newApkVersion : ApkVersion)
    fun onNoNewVersionAvailable()
    fun onFinishDownload(file: File)
    fun onErrorDownloading()
}
