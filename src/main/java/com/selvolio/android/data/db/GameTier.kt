/*
 * Room entity for game_tiers; primaryKey starts at 0 so Room assigns it on insert, and no
 * constraint ties it to game_features rows.
 */
package com.selvolio.android.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "game_tiers")
data class GameTier (
    @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "days") val days: Int,
    @ColumnInfo(name = "speed") val speed: Int
) {
    @ColumnInfo(name = "id") @PrimaryKey(autoGenerate = true) var primaryKey: Long = 0
}
