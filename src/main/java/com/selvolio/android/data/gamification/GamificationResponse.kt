/*
 * Turns a gamification JSON object into plain mutable fields: the current tier name, two streak
 * lengths scaled from seconds, and an ordered list of tiers. The outer deserializer reads the
 * top-level keys and hands each element of the tiers array to GameTier's deserializer, which maps
 * feature names to GameFeature values. Both use org.json's strict getters, so a missing key throws
 * JSONException rather than leaving a default.
 */
package com.selvolio.android.data.gamification

import com.selvolio.android.data.db.GameFeature
import com.selvolio.android.util.TimeUtils

import kotlin.math.roundToLong

import org.json.JSONObject

class GamificationResponse {
    var currentTierName: String? = null
    var currentStreakMs : Long = 0L
    var longestStreakMs : Long = 0L
    var tiers : MutableList<GameTier> = ArrayList()

    class GameTier {
        var name: String? = ""
        var daysToUnlock = 0
        var speed = 0
        var features : MutableList<GameFeature.Feature> = ArrayList()

        companion object {
            fun deserializeJson(json : JSONObject) : GameTier {
                val tier = GameTier()
                tier.name = json.getString("name")
                tier.daysToUnlock = json.getInt("days")
                tier.speed = json.getInt("speed")
                val featureArray = json.getJSONArray("features")
                for (i in 0 until featureArray.length()) {
                    val featureName = featureArray.getString(i)
                    // Names for which GameFeature.getFeature returns null are skipped without
                    // error, so features can end up shorter than the JSON array.
                    GameFeature.getFeature(featureName)?.let {
                        tier.features.add(it)
                    }
                }

                return tier
            }
        }
    }

    companion object {
        fun deserializeJson(json : JSONObject) : GamificationResponse {
            val response = GamificationResponse()
            response.currentTierName = json.getJSONObject("current_tier").getString("name")
            // streaks are given in seconds
            response.currentStreakMs = (json.getDouble("current_streak") * TimeUtils.ONE_SECOND).roundToLong()
            response.longestStreakMs = (json.getDouble("longest_streak") * TimeUtils.ONE_SECOND).roundToLong()

            // Tiers are appended in array order, and an empty array leaves tiers empty.
            val tiersArray = json.getJSONArray("tiers")
            for (i in 0 until tiersArray.length()) {
                val tier = tiersArray.getJSONObject(i)
                response.tiers.add(GameTier.deserializeJson(tier))
            }
            return response
        }
    }
}
