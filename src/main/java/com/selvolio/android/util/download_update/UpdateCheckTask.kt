package com.selvolio.android.util.download_update

import android.os.AsyncTask

import com.selvolio.android.util.api.AdblockApkVersionsApi
import com.selvolio.android.util.api.ApkVersion

class UpdateCheckTask(private val progressUpdate: DownloadUpdateProgressUpdate) : AsyncTask<Void, Int, ApkVersion?>() {

    override fun doInBackground(vararg args: Void): ApkVersion? {
        val latestApkVersion = AdblockApkVersionsApi().querySortedApkList().lastOrNull()
                ?: return null

        val newerBuildNumberExists = latestApkVersion.buildNumber >= 0
        return if (newerBuildNumberExists) latestApkVersion else null
    }

    override fun onPostExecute(newApkVersion: ApkVersion?) {
        if (newApkVersion != null) {
            progressUpdate.onNewVersionAvailable(newApkVersion)
        } else {
            progressUpdate.onNoNewVersionAvailable()
        }
    }

    companion object {
        fun run(presenter: DownloadUpdatePresenter) {
            UpdateCheckTask(presenter).execute()
        }
    }
}
