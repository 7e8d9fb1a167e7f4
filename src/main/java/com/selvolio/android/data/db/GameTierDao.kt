/*
 * Room accessor for game_tiers with single and batch insert and delete. list declares no order,
 * and deleteAll clears tiers without touching game_features.
 */
package com.selvolio.android.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface GameTierDao {
    @Insert
    fun save(tier: GameTier)

    @Insert
    fun save(tiers: List<GameTier>)

    @Query("SELECT * FROM game_tiers")
    fun list() : List<GameTier>

    @Delete
    fun delete(tier: GameTier)

    @Delete
    fun delete(tiers: List<GameTier>)

    @Query("DELETE FROM game_tiers")
    fun deleteAll()
}
