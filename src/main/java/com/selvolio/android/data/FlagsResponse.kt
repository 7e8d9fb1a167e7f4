/*
 * Parses JSON into a FlagsResponse that lists each disallowed_apps string, in array order.
 */
package com.selvolio.android.data

import org.json.JSONObject

class FlagsResponse {

    companion object {

        fun deserializeJson(json: String): FlagsResponse = deserializeJson(JSONObject(json))

        fun deserializeJson(json: JSONObject): FlagsResponse {

            val response = FlagsResponse()

            // A missing disallowed_apps key throws JSONException instead of giving an empty list.
            val disallowedApps = json.getJSONArray("disallowed_apps")
            for (i in 0 until disallowedApps.length()) {
                response.blacklistedPackages.add(disallowedApps.getString(i))
            }

            return response
        }
    }

    var blacklistedPackages = mutableListOf<String>()
}
