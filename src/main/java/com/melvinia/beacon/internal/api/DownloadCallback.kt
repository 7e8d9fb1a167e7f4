/*
 * Receives the outcome of an ApiClient.downloadAttachment call: a start signal, the response body
 * on success, or the failure.
 */
package com.melvinia.beacon.internal.api

import okhttp3.ResponseBody

interface DownloadCallback {
    fun onStart()
    fun onSuccess(body: ResponseBody)
    fun onError(throwable: Throwable)
}
