/*
 * Reports to analytics whether the device can actually reach the internet. schedule enqueues a
 * single run one minute later. doWork then calls hasInternetConnection, which probes a URL that is
 * expected to answer 204, and logs a connected or not-connected event depending on the result.
 * hasDataOrWifi is a cheaper, separate check that only asks ConnectivityManager about the active
 * network and sends no request.
 */
package com.selvolio.android.service.worker

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.selvolio.android.util.logging.AnalyticsHelper

import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

class InternetConnectedWorker(private val context: Context, params: WorkerParameters) :
    Worker(context, params) {

    companion object {
        /**
         * The probe URL. Passing means the response is exactly status 204 with a zero-length body.
         */
        private const val GOOGLE_GENERATE_204 = "https://clients3.google.com/generate_204"

        fun schedule(context: Context) {
            // Checks a minute after the VPN was started, once its tunnel is up.
            val workRequest =
                OneTimeWorkRequest.Builder(InternetConnectedWorker::class.java)
                    .setInitialDelay(1, TimeUnit.MINUTES)
                    .build()

            // Each call enqueues a new independent request, because this is not unique work.
            WorkManager.getInstance().enqueue(workRequest)
        }

        // The endpoint answers with an empty 204 only when the internet is actually reachable
        fun hasInternetConnection(): Boolean {
            // This method does blocking network I/O, so it must not run on the main thread. doWork
            // calls it on the worker's background thread.
            return try {
                val url = URL(GOOGLE_GENERATE_204)
                val urlConnection = url.openConnection() as HttpURLConnection
                // Only the connect phase is limited to 5000 ms. The read of the response code uses
                // the connection's default read timeout.
                urlConnection.connectTimeout = 5000
                urlConnection.connect()

                (urlConnection.responseCode == 204 && urlConnection.contentLength == 0).also { urlConnection.disconnect() }
            } catch (exception: Exception) {
                // Any failure, such as a timeout, DNS error or I/O error, is printed and counts as
                // no connection.
                exception.printStackTrace()

                false
            }
        }

        /**
         * Sends no request. It returns true only when an active network exists and reports itself
         * connected, and false when activeNetworkInfo is null.
         */
        fun hasDataOrWifi(context: Context): Boolean {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
            return activeNetwork?.isConnected ?: false
        }

    }

    /**
     * Both outcomes return success, so a failed probe is recorded once and never retried.
     */
    override fun doWork(): ListenableWorker.Result {
        if (hasInternetConnection()) {
            AnalyticsHelper.vpnConnectedToInternet(context)
        } else {
            AnalyticsHelper.vpnNotConnectedToInternet(context)
        }

        return Result.success()
    }
}
