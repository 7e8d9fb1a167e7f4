/*
 * Stamps each request with fixed origin and release headers that identify the Android SDK. Any
 * existing values under those names are replaced, and the request is otherwise passed down the
 * chain unchanged.
 */
package com.melvinia.beacon.internal.core.api

import okhttp3.Interceptor
import okhttp3.Response

internal class SDKIdentifierInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain?): Response {
        if (chain == null) {
            throw RuntimeException("Interceptor.chain is null")
        }

        val request = chain.request().newBuilder()
            .header(originHeaderKey,originHeaderValue)
            .header(releaseHeaderKey,"1.0.3")
            .build()

        return chain.proceed(request)
    }

    /**
     * Constant header names and origin value, shared by all instances.
     */
    companion object {
        private const val originHeaderKey = "Melvinia-Origin"
        private const val originHeaderValue = "Beacon-Android"
        private const val releaseHeaderKey = "Melvinia-Release"
    }
}
