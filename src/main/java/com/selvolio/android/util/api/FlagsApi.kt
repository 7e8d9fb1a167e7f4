/*
 * Downloads feature flags and persists them. persistFlags enqueues an asynchronous GET, and the
 * callback converts the body with convertToObject and hands the result to FlagsPersister. Network
 * failures are ignored, and JSON that fails to deserialize is replaced by a default FlagsResponse,
 * which is still persisted.
 */
package com.selvolio.android.util.api

import android.content.Context
import com.selvolio.android.data.FlagsResponse
import com.selvolio.android.util.FlagsPersister
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import java.io.IOException

class FlagsApi(private val context: Context,
               private val flagsUrl: String,
               private val client: OkHttpClient) {

    constructor(context: Context) : this(
            context = context,
            flagsUrl = UrlBuilder(context).setRoute(UrlBuilder.Route.FLAGS).build(),
            client = OkHttpClient())

    fun persistFlags() {
        val request = Request.Builder()
            .url(flagsUrl)
            .build()

        client.newCall(request).enqueue(createCallback())
    }

    private fun createCallback(): Callback {
        return object : Callback {
            override fun onFailure(call: Call, e: IOException) {
            }

            override fun onResponse(call: Call, response: Response) {
                handleJson(getJsonResponse(response))
            }

            private fun handleJson(jsonResponse: String) {
                val response: FlagsResponse = convertToObject(jsonResponse)
                FlagsPersister(context).persist(response)
            }
        }
    }

    internal fun convertToObject(jsonResponse: String): FlagsResponse {
        return try {
            // Only a JSONException falls back to FlagsResponse(); other exceptions from
            // deserializeJson propagate to the caller.
            FlagsResponse.deserializeJson(jsonResponse)
        } catch (e: JSONException) {
            e.printStackTrace()
            FlagsResponse()
        }
    }

    /**
     * string() reads the whole body once; the non-null assertion throws if the response has no
     * body.
     */
    internal fun getJsonResponse(response: Response) = response.body()!!.string()
}
