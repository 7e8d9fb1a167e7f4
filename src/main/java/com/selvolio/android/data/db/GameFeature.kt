/*
 * Stores feature rows that pair a string identifier with a tier id, and maps between those strings
 * and the Feature enum. toGameFeature builds a row from a constant, and getFeature turns a stored
 * identifier back into a constant.
 */
package com.selvolio.android.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "game_features")
data class GameFeature(
    @ColumnInfo(name = "identifier") val identifier: String,
    @ColumnInfo(name = "game_tier_id") val tierId: Long
) {
    /**
     * Left at 0 so that Room assigns the id on insert.
     */
    @ColumnInfo(name = "id") @PrimaryKey(autoGenerate = true) var primaryKey: Long = 0

    enum class Feature(val identifier: String) {
        RegionSelection(identifier = "REGION_SELECTION"),
        SystemAdviser(identifier = "SYSTEM_ADVISOR"),
        ThreatMonitoring(identifier = "REAL_TIME_MONITORING"),
        VipServers(identifier = "DEDICATED_VIP_SERVERS");

        fun toGameFeature(tierId: Long) : GameFeature {
            return GameFeature(identifier, tierId)
        }
    }

    companion object {
        /**
         * Scans the constants in declaration order with an exact, case-sensitive match, so an
         * unknown or differently cased identifier such as "region_selection" yields null.
         */
        fun getFeature(identifier: String) : Feature? {
            for (feature in Feature.values()) {
                if (feature.identifier == identifier) {
                    return feature
                }
            }

            return null
        }
    }
}
