/*
 * Tags every outgoing request with the datastore's install id under a device-ID header, replacing
 * any value already set under that name.
 */
package com.melvinia.beacon.internal.core.api

import com.melvinia.beacon.BeaconDatastore
import okhttp3.Interceptor
import okhttp3.Response

internal class DeviceIdInterceptor(private val datastore: BeaconDatastore) : Interceptor {

    private val headerKey = "Beacon-Device-ID"

    override fun intercept(chain: Interceptor.Chain?): Response {
        if (chain == null) {
            throw RuntimeException("Interceptor.chain is null")
        }

        // installId is read on each request, so a changed value applies from the next call onward.
        val newRequest = chain.request()
            .newBuilder()
            .header(headerKey, datastore.installId)
            .build()

        return chain.proceed(newRequest)!!
    }

}
