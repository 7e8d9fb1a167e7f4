/*
 * Tells the server that this installation was referred by another user. The secondary constructor
 * puts this device's installation id as referred_user_udid and the given id as referring_user_udid
 * into the URL. execute logs an analytics event and enqueues the request, and the callback only
 * logs the outcome, so nothing on the device changes either way.
 */
package com.selvolio.android.util.api

import android.content.Context
import android.util.Log
import com.amazonaws.org.apache.http.message.BasicNameValuePair
import com.selvolio.android.data.Installation
import com.selvolio.android.util.logging.AnalyticsHelper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException

class ReferralUpgradeApi(private val url: String,
                         private val context: Context,
                         private val client: OkHttpClient) {

    companion object {
        private const val TAG = "ReferralApi"
    }

    constructor(context: Context, referringUserId: String) : this(
            url = UrlBuilder(context)
                    .setRoute(UrlBuilder.Route.REFERRAL)
                    .addParameters(mutableListOf(
                            BasicNameValuePair("referred_user_udid", Installation.getInstance(context).id()),
                            BasicNameValuePair("referring_user_udid", referringUserId)))
                    .build(),
            context = context,
            client = OkHttpClient())

    /**
     * Lazy, so the request is created on the first execute and then reused by every later call on
     * this instance.
     */
    val request: Request by lazy {
        Request.Builder()
                .post(RequestBody.create(null, ByteArray(0)))
                .url(url)
                .build()
    }

    val callback = object: Callback {
        override fun onFailure(call: Call, e: IOException) {
            Log.v(TAG, "failure: " + e.message)
        }

        override fun onResponse(call: Call, response: Response) {
            Log.v(TAG, "response: " + response.code() + ", body: " + response.body()?.string())
        }
    }

    fun execute() {
        AnalyticsHelper.apiReferral(context)
        client.newCall(request).enqueue(callback)
    }
}
