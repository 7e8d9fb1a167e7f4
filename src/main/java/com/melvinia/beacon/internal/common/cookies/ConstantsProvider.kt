/*
 * Copies the two docs session cookie values from a docs API response into the cookie datastore,
 * field by field.
 */
package com.melvinia.beacon.internal.common.cookies

import com.melvinia.beacon.internal.core.api.cookies.CookieDatastore
import okhttp3.Cookie
import okhttp3.Response

/**
 * Keeps the docs session cookies that a docs API response sets, for DocsCookieInterceptor to send.
 */
class ConstantsProvider(private val cookieDatastore: CookieDatastore) {

    fun persistCookies(response: Response) {
        // Set-Cookie headers are parsed against the request URL; other cookies are skipped, and a
        // cookie the response does not set leaves its stored value unchanged.
        Cookie.parseAll(response.request().url(), response.headers()).forEach {
            when (it.name()) {
                "beacon_docs_session_id" -> cookieDatastore.sessionId = it.value()
                "beacon_docs_visit" -> cookieDatastore.visit = it.value()
            }
        }
    }
}
