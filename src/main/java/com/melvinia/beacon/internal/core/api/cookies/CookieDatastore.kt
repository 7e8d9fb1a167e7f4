/*
 * Holds the docs session values that incoming responses set and outgoing requests carry.
 */
package com.melvinia.beacon.internal.core.api.cookies

/**
 * The docs API's session cookie values; cookie is the Cookie header made from them.
 */
interface CookieDatastore {
    var sessionId: String
    var visit: String
    var initialized: Boolean
    var cookie: String
}
