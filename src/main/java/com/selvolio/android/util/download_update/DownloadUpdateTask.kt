/*
 * Downloads the APK named by an ApkVersion into the app's cache directory and reports the saved
 * file, or a failure, through DownloadUpdateProgressUpdate. A missing body, an error status, a
 * path outside the cache directory and any IOException all result in null, and null is reported as
 * onErrorDownloading.
 */
package com.selvolio.android.util.download_update

import android.content.Context
import android.os.AsyncTask

import com.selvolio.android.util.api.ApkVersion

import java.io.File
import java.io.IOException

import okhttp3.OkHttpClient
import okhttp3.Request

import okio.Okio

/**
 * Task to download an update from S3.
 */
class DownloadUpdateTask(
        private val context: Context,
        private val progressUpdate: DownloadUpdateProgressUpdate,
        private val apkVersion : ApkVersion
) : AsyncTask<Void, Int, File?>() {

    override fun doInBackground(vararg args: Void): File? {
        val url = "https://s3-us-west-1.amazonaws.com/example-bucket/" + apkVersion.fileName

        val request = Request.Builder().url(url).build()

        return try {
            val response = OkHttpClient().newCall(request).execute()
            val body = response.body() ?: return null
            body.use {
                val file = File(context.cacheDir, apkVersion.fileName)
                // An error status, such as not found, has an error page as its body, not the update.
                if (!response.isSuccessful || !isInCacheDir(file)) {
                    return null
                }
                // Streams the body straight to disk and replaces any earlier file with the same
                // name.
                Okio.buffer(Okio.sink(file)).use { sink -> sink.writeAll(body.source()) }

                file
            }
        } catch (e: IOException) {
            null
        }
    }

    @Throws(IOException::class)
    private fun isInCacheDir(file: File): Boolean {
        val basePath = context.cacheDir.canonicalPath
        // The trailing separator stops a sibling directory such as "cache2" from passing because
        // it shares the "cache" prefix.
        return file.canonicalPath.startsWith(basePath + File.separator)
    }

    override fun onPostExecute(result: File?) = when {
        result != null -> {
            progressUpdate.onFinishDownload(result)
        }
        else -> {
            progressUpdate.onErrorDownloading()
        }
    }

    companion object {
        /**
         * The activity is used as the Context that gives the task its cache directory.
         */
        fun run(presenter: DownloadUpdatePresenter, apkVersion: ApkVersion) {
            DownloadUpdateTask(presenter.activity, presenter, apkVersion).execute()
        }
    }
}
