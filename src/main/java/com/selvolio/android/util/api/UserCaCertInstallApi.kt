/*
 * Posts the installation id as plain text to the CA install endpoint and only logs the outcome.
 * execute() records an analytics event, then enqueues the call asynchronously, and nothing is
 * reported back to the caller.
 */
package com.selvolio.android.util.api

import android.content.Context
import android.util.Log
import com.amazonaws.org.apache.http.message.BasicNameValuePair
import com.selvolio.android.data.Installation
import com.selvolio.android.util.logging.AnalyticsHelper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException

class UserCaCertInstallApi(private val context: Context,
                           private val caInstallUrl: String,
                           private val userId: String,
                           private val client: OkHttpClient) {

    /**
     * Built lazily on the first execute() and then reused; each execute() wraps it in a new Call.
     */
    val request: Request by lazy {
        Request.Builder()
                .post(RequestBody.create(MediaType.parse(PLAIN_TEXT_MEDIA_TYPE), userId))
                .url(caInstallUrl)
                .build()
    }

    /**
     * Runs on an OkHttp worker thread; calling string() reads and consumes the body.
     */
    val callback: Callback = object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            Log.v(TAG, "failure: " + e.message)
        }

        override fun onResponse(call: Call, response: Response) {
            Log.v(TAG, "response: " + response.code() + ", body: " + response.body()?.string())
        }
    }

    /**
     * Default wiring: the URL comes from UrlBuilder with the CA_CERT_INSTALL route, the user id
     * from Installation, and each instance gets a fresh OkHttpClient.
     */
    constructor(context: Context) : this(
            context,
            UrlBuilder(context)
                    .setRoute(UrlBuilder.Route.CA_CERT_INSTALL)
                    .addParameters(arrayListOf(BasicNameValuePair("bundle_id", context.packageName)))
                    .build(),
            Installation.getInstance(context).id(),
            OkHttpClient()
    )

    fun execute() {
        AnalyticsHelper.apiCaCertInstall(context)
        client.newCall(request).enqueue(callback)
    }

    companion object {

        var TAG = "UserCaCertInstallApi"

        private var PLAIN_TEXT_MEDIA_TYPE = "text/plain; charset=utf-8"
    }
}
