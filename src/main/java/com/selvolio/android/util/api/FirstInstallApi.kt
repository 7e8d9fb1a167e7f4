/*
 * Reports a first install to the server each time execute is called: it logs an analytics event,
 * then enqueues an asynchronous GET carrying the VPN user agent. On any 2xx reply the callback
 * stores true under "firstTime" in the shared preferences. Failures and other codes are only
 * logged.
 */
package com.selvolio.android.util.api

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.Log
import com.selvolio.android.util.getResourceProvider
import com.selvolio.android.util.logging.AnalyticsHelper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class FirstInstallApi(private val url: String,
                      private val context: Context,
                      private val client: OkHttpClient,
                      private val sharedPrefs: SharedPreferences) {

    companion object {
        private var TAG = "FirstInstallApi"
    }

    constructor(context: Context) : this(
            url = UrlBuilder(context).setRoute(UrlBuilder.Route.FIRST_TIME_INSTALL).build(),
            context = context,
            client = OkHttpClient(),
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context))

    val userAgent: String
        get() = getResourceProvider(context).vpnInformation.userAgent

    /**
     * Built once on first use, so later changes to the user agent don't reach repeated execute
     * calls on this instance.
     */
    val request: Request by lazy {
        Request.Builder()
                .header("User-Agent", userAgent)
                .url(url)
                .build()
    }

    val callback = object: Callback {
        override fun onFailure(call: Call, e: IOException) {
            Log.v(TAG, "failure: " + e.message)
        }

        override fun onResponse(call: Call, response: Response) {
            // The body is consumed here for the log, so it can't be read a second time.
            Log.v(TAG, "response: " + response.code() + ", body: " + response.body()?.string())
            when (response.code()) {
                in 200..299 -> sharedPrefs.edit().putBoolean("firstTime", true).apply()
                else -> return
            }
        }
    }

    fun execute() {
        AnalyticsHelper.apiFirstInstall(context)
        client.newCall(request).enqueue(callback)
    }

}
