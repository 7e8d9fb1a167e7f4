/*
 * Collects options on one OkHttpClient.Builder and builds the client from them. Each with* call
 * returns this builder so calls chain. Application interceptors run in the order they were added,
 * so an earlier one sees the request before later ones change it.
 */
package com.melvinia.beacon.internal.core.api

import com.melvinia.beacon.internal.core.api.cookies.DocsCookieInterceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit

/**
 * Builds the SDK's HTTP client with the interceptors given; each with* adds one.
 */
internal class BeaconOkHttpClientBuilder {

    /**
     * Shared by all calls. build() makes a client from whatever has been added by then, and
     * calling a with* method twice adds its interceptor twice.
     */
    private val builder = OkHttpClient.Builder()

    /** Long timeouts, so requests survive a debugger pause. */
    fun withDebugTimeouts(debug: Boolean) = apply {
        if (debug) {
            // When debug is false nothing is set, so OkHttp's default timeouts stay.
            builder.connectTimeout(DEBUG_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(DEBUG_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(DEBUG_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        }
    }

    /** Logs each request and response with its body. */
    fun withLogsEnabled(logsEnabled: Boolean) = apply {
        if (logsEnabled) {
            builder.addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
        }
    }

    fun withDeviceIdInterceptor(interceptor: DeviceIdInterceptor) = apply { builder.addInterceptor(interceptor) }

    fun withCookieInterceptor(interceptor: DocsCookieInterceptor) = apply { builder.addInterceptor(interceptor) }

    fun withUserAgentInterceptor(interceptor: UserAgentInterceptor) = apply { builder.addInterceptor(interceptor) }

    fun withSDKIdentifierInterceptor(interceptor: SDKIdentifierInterceptor) = apply { builder.addInterceptor(interceptor) }

    fun build(): OkHttpClient = builder.build()

    private companion object {
        // One value in seconds, used for connect, read and write alike.
        const val DEBUG_TIMEOUT_SECONDS = 60L
    }
}
