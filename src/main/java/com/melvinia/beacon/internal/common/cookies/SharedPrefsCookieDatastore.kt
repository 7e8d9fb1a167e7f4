/*
 * Stores a session id and a visit value in a private SharedPreferences file and serves them
 * through the CookieDatastore interface. The initialized and cookie properties are derived from
 * those two stored values on each read, and assignments to them are ignored.
 */
package com.melvinia.beacon.internal.common.cookies

import android.content.Context
import android.content.SharedPreferences
import com.melvinia.beacon.internal.core.api.cookies.CookieDatastore

class SharedPrefsCookieDatastore(context: Context) : CookieDatastore {

    private val prefsName = "com.melvinia.beacon.cookie_prefs"
    private val sessionIdKey = "com.melvinia.beacon.DOCS_SESSION_ID"
    private val visitKey = "com.melvinia.beacon.DOCS_VISIT"

    private val prefs: SharedPreferences =
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)

    /**
     * A key that was never written reads as an empty string.
     */
    override var sessionId: String
        get() = prefs.getString(sessionIdKey, "") ?: ""
        set(value) {
            // apply() writes to disk in the background, and later reads through the same prefs see
            // the new value right away.
            prefs.edit().putString(sessionIdKey, value).apply()
        }

    override var visit: String
        get() = prefs.getString(visitKey, "") ?: ""
        set(value) {
            prefs.edit().putString(visitKey, value).apply()
        }

    override var initialized: Boolean
        get() {
            // Counts as initialized once either value is non-empty.
            return visit.isNotEmpty() || sessionId.isNotEmpty()
        }
        set(_) {}

    override var cookie: String
        get() {
            // Built fresh on each read, e.g. session "a" and visit "b" give
            // "beacon_docs_session_id=a;beacon_docs_visit=b".
            return "beacon_docs_session_id=$sessionId;beacon_docs_visit=$visit"
        }
        set(_) {}
}
