/*
 * Builds UserStatistics from a JSON object by reading a device id, total and weekly ad and data
 * counts, a nested gamification object and an int graph array. Every key is required, so a missing
 * one throws JSONException. equals compares all of these fields, while hashCode mixes only the
 * scalar fields and the graph, so equal instances still hash alike.
 */
package com.selvolio.android.data

import com.selvolio.android.data.gamification.GamificationResponse

import org.json.JSONObject

class UserStatistics {

    companion object {

        const val SCREENSHOT_DEBUG = false

        fun deserializeJson(json: String): UserStatistics = deserializeJson(JSONObject(json))

        fun deserializeJson(json: JSONObject): UserStatistics {

            val stats = UserStatistics()

            stats.userDeviceId = json.getString("udid")

            stats.adsBlocked = json.getInt("ads_blocked")
            stats.weeklyAdsBlocked = json.getInt("weekly_ads_blocked")

            stats.dataUsed = json.getLong("data_usage")
            stats.weeklyDataUsed = json.getLong("weekly_data_usage")

            stats.gamification = GamificationResponse.deserializeJson(json.getJSONObject("gamification"))

            val graphArrayJson = json.getJSONArray("graph")
            // The IntArray is sized to the JSON array before it is filled, so an empty graph gives
            // a zero-length array.
            stats.graph = IntArray(graphArrayJson.length())
            for (i in stats.graph.indices) {
                stats.graph[i] = graphArrayJson.getInt(i)
            }

            return stats
        }
    }

    // Two instances are equal when the fields that the hash covers are equal, and the gamification is the same one
    override fun equals(other: Any?): Boolean {

        return other is UserStatistics && graph.contentEquals(other.graph) && userDeviceId == other.userDeviceId &&
                adsBlocked == other.adsBlocked && weeklyAdsBlocked == other.weeklyAdsBlocked &&
                dataUsed == other.dataUsed && weeklyDataUsed == other.weeklyDataUsed && gamification == other.gamification
    }

    /**
     * Longs are cut to their low 32 bits, so a dataUsed of 4294967297 adds 1, and the sums may
     * wrap on overflow.
     */
    override fun hashCode(): Int = graph.sum() +
            (userDeviceId?.hashCode() ?: 0) +
            adsBlocked.hashCode() +
            weeklyAdsBlocked.hashCode() +
            dataUsed.toInt() +
            weeklyDataUsed.toInt()

    var userDeviceId: String? = null

    var adsBlocked: Int = 0
    var weeklyAdsBlocked: Int = 0

    var dataUsed: Long = 0
    var weeklyDataUsed: Long = 0

    var gamification: GamificationResponse? = null

    var graph = IntArray(0)
}
