/*
 * Reads the log file whole, posts its bytes as UTF-8 plain text to the URL UrlBuilder builds for
 * the log route, and fails with IOException unless the reply is 2xx.
 */
package com.selvolio.android.util.logging

import android.content.Context
import com.amazonaws.org.apache.http.message.BasicNameValuePair
import com.selvolio.android.util.api.UrlBuilder
import com.selvolio.android.vpn.CharonVpnLog
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.File
import java.io.IOException

/** Sends the VPN engine's log to the cert service (UrlBuilder.Route.LOG_UPLOAD), tagged with where it was asked for. */
class LogUploader {

    /**
     * Blocking, so call it off the main thread. Throws IOException when the log cannot be read or the server does not
     * take it.
     */
    @Throws(IOException::class)
    fun uploadThroughApi(context: Context, tag: String) {
        // A missing log file throws FileNotFoundException, an IOException, before any request is
        // made.
        val log = File(CharonVpnLog.getPath(context)).readBytes()
        val url = UrlBuilder(context)
            .setRoute(UrlBuilder.Route.LOG_UPLOAD)
            .addParameter(BasicNameValuePair("tag", tag))
            .build()
        val request = Request.Builder()
            .url(url)
            .post(RequestBody.create(MediaType.parse(PLAIN_TEXT_MEDIA_TYPE), log))
            .build()
        // A new client for each call; use closes the response, and a 500 reply throws "log upload
        // answered 500".
        OkHttpClient().newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("log upload answered ${response.code()}")
        }
    }

    companion object {
        private const val PLAIN_TEXT_MEDIA_TYPE = "text/plain; charset=utf-8"
    }
}
