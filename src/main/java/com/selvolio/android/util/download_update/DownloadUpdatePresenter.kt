/*
 * Drives the update screen of DownloadUpdateActivity through two background steps, checking for a
 * newer APK and then downloading it, and ends by handing the file to the system installer.
 * startUpdateCheck launches UpdateCheckTask, whose result comes back through onNewVersionAvailable
 * or onNoNewVersionAvailable. A tap then calls startDownload, which runs DownloadUpdateTask and
 * gets onFinishDownload or onErrorDownloading back. The only shared state is the activity's views,
 * looked up again on every call. A single button changes its text and click listener at each
 * stage, so the view changes must happen in this order.
 */
package com.selvolio.android.util.download_update

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.FileProvider

import com.airbnb.lottie.LottieAnimationView
import com.selvolio.android.R
import com.selvolio.android.ui.DownloadUpdateActivity
import com.selvolio.android.util.api.ApkVersion

import java.io.File

/**
 * Presenter class for updating the UI in DownloadUpdateActivity.
 */
class DownloadUpdatePresenter(val activity: DownloadUpdateActivity) : DownloadUpdateProgressUpdate {
    /**
     * Hides the button so no stale listener can be tapped while the check is running.
     */
    fun startUpdateCheck() {
        activity.findViewById<Button>(R.id.button).visibility = View.INVISIBLE
        activity.findViewById<TextView>(R.id.description).setText(R.string.core_download_check_for_update)
        activity.findViewById<LottieAnimationView>(R.id.animation).visibility = View.VISIBLE
        activity.findViewById<LottieAnimationView>(R.id.animation).playAnimation()

        Thread {
            UpdateCheckTask.run(this)
        }.start()
    }

    /**
     * Called by UpdateCheckTask.onPostExecute when a strictly higher build number exists.
     */
    override fun onNewVersionAvailable(newApkVersion: ApkVersion) {
        activity.findViewById<LottieAnimationView>(R.id.animation).pauseAnimation()
        activity.findViewById<LottieAnimationView>(R.id.animation).visibility = View.INVISIBLE
        activity.findViewById<ImageView>(R.id.downloadIcon).visibility = View.VISIBLE
        activity.findViewById<TextView>(R.id.description).setText(R.string.core_download_new_update_available)

        activity.findViewById<Button>(R.id.button).visibility = View.VISIBLE
        activity.findViewById<Button>(R.id.button).setText(R.string.core_download_tap_to_download)
        // Replaces any earlier listener on the shared button, and the lambda keeps the version it
        // should download.
        activity.findViewById<Button>(R.id.button).setOnClickListener {
            startDownload(newApkVersion)
        }
    }

    override fun onNoNewVersionAvailable() {
        activity.findViewById<LottieAnimationView>(R.id.animation).pauseAnimation()
        activity.findViewById<LottieAnimationView>(R.id.animation).visibility = View.INVISIBLE
        activity.findViewById<TextView>(R.id.description).setText(R.string.core_download_on_latest_version)

        activity.findViewById<Button>(R.id.button).visibility = View.INVISIBLE
    }

    /**
     * Swaps the download icon back to the animation and starts DownloadUpdateTask, which answers
     * through onFinishDownload or onErrorDownloading.
     */
    private fun startDownload(apkVersion : ApkVersion) {
        activity.findViewById<Button>(R.id.button).visibility = View.INVISIBLE
        activity.findViewById<TextView>(R.id.description).setText(R.string.core_download_downloading_update)
        activity.findViewById<LottieAnimationView>(R.id.animation).visibility = View.VISIBLE
        activity.findViewById<LottieAnimationView>(R.id.animation).playAnimation()
        activity.findViewById<ImageView>(R.id.downloadIcon).visibility = View.INVISIBLE

        Thread {
            DownloadUpdateTask.run(this, apkVersion)
        }.start()
    }

    /**
     * The same button is now wired to install the file it received.
     */
    override fun onFinishDownload(file: File) {
        activity.findViewById<LottieAnimationView>(R.id.animation).pauseAnimation()
        activity.findViewById<LottieAnimationView>(R.id.animation).visibility = View.INVISIBLE
        activity.findViewById<ImageView>(R.id.installIcon).visibility = View.VISIBLE
        activity.findViewById<TextView>(R.id.description).setText(R.string.core_download_ready_to_install)

        activity.findViewById<Button>(R.id.button).visibility = View.VISIBLE
        activity.findViewById<Button>(R.id.button).setText(R.string.core_download_tap_to_install)
        activity.findViewById<Button>(R.id.button).setOnClickListener {
            promptAppInstall(file)
        }
    }

    /**
     * Covers every null result of DownloadUpdateTask, including network failures and error
     * statuses.
     */
    override fun onErrorDownloading() {
        activity.findViewById<LottieAnimationView>(R.id.animation).pauseAnimation()
        activity.findViewById<LottieAnimationView>(R.id.animation).visibility = View.INVISIBLE
        activity.findViewById<TextView>(R.id.description).setText(R.string.core_download_error_downloading_update)

        activity.findViewById<Button>(R.id.button).visibility = View.INVISIBLE
    }

    private fun promptAppInstall(file: File) {
        val data: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            data = FileProvider.getUriForFile(activity, activity.packageName + ".provider", file)
        } else {
            data = Uri.fromFile(file)
        }

        val promptInstall = Intent("android.intent.action.VIEW", data)
        // This string is the value of Intent.EXTRA_NOT_UNKNOWN_SOURCE.
        promptInstall.putExtra("android.intent.extra.NOT_UNKNOWN_SOURCE", true)
        // setDataAndType sets the URI and the MIME type together, because setType alone would
        // clear the data.
        promptInstall.setDataAndType(data, "application/vnd.android.package-archive")
        // Assigning flags overwrites everything set before, so the read grant must be added after
        // this line.
        promptInstall.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Grant read permission on the content URI to the installer
        promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(promptInstall)
        // Closes the update screen once the installer has been launched.
        activity.finish()
    }
}
