package com.selvolio.android.util.download_update

import android.os.AsyncTask

import com.selvolio.android.util.api.AdblockApkVersionsApi
import com.selvolio.android.util.api.ApkVersion

/**
 * Fetches the version list and picks its last entry. It passes that entry on only if its build
 * number is higher than the installed one, then reports either onNewVersionAvailable or
 * onNoNewVersionAvailable.
 */
class UpdateCheckTask(
        private val progressUpdate: DownloadUpdateProgressUpdate,
        private val installedBuildNumber: Int
) : AsyncTask<Void, Int, ApkVersion?>() {

    override fun doInBackground(vararg args: Void): ApkVersion? {
        // An empty list gives null, which is reported as no new version.
        val latestApkVersion = AdblockApkVersionsApi().querySortedApkList().lastOrNull()
                ?: return null

        // Strictly greater: with 42 installed, a latest build of 42 yields null, and 43 is
        // returned.
        val newerBuildNumberExists = latestApkVersion.buildNumber > installedBuildNumber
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
            val activity = presenter.activity
            // The installed version code is the build number the APK names end with.
            val installed = activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode
            UpdateCheckTask(presenter, installed).execute()
        }
    }
}
