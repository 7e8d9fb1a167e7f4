/*
 * Sets the Cookie header from the cookie datastore, but only while the datastore reports itself
 * initialized. Before that, requests go through untouched.
 */
package com.melvinia.beacon.internal.core.api.cookies

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Adds the stored cookie to requests once the cookie datastore is initialized.
 */
internal class DocsCookieInterceptor(private val cookieDatastore: CookieDatastore) : Interceptor {

    private val headerKey = "Cookie"

    override fun intercept(chain: Interceptor.Chain?): Response {
        if (chain == null) {
            throw RuntimeException("Interceptor.chain is null")
        }

        val definedRequest: Request = chain.request()

        // This is checked on each request, so requests sent before initialization carry no Cookie
        // header while later ones do.
        if (cookieDatastore.initialized) {
            // header() replaces any Cookie already on the request rather than appending a second
            // one.
            val newRequest = definedRequest.newBuilder()
                .header(headerKey, cookieDatastore.cookie)
                .build()

            return chain.proceed(newRequest)!!
        } else {
            return chain.proceed(definedRequest)
        }
    }
}
