/*
 * Adapts a Retrofit ResponseBody callback to a DownloadCallback, sending successful bodies to
 * onSuccess and failures to onError.
 */
package com.melvinia.beacon.internal.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ContactCallback(val listener: DownloadCallback) : Callback<ResponseBody> {
    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        listener.onError(t)
    }

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) {
            listener.onSuccess(response.body()!!)
        } else {
            // The HTTP status and error body are dropped, and only a fixed message reaches the
            // listener.
            listener.onError(Throwable("Server contact failed"))
        }
    }
}
