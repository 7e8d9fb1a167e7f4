/*
 * Room accessor for game_features. list returns only the rows whose game_tier_id equals the given
 * tier, while deleteAll empties the whole table regardless of tier.
 */
package com.selvolio.android.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface GameFeatureDao {
    @Insert
    fun save(feature: GameFeature)

    @Insert
    fun save(features: List<GameFeature>)

    @Query("SELECT * FROM game_features WHERE game_tier_id = :tierId")
    fun list(tierId: Long) : List<GameFeature>

    /**
     * Rows are matched by primary key, not by identifier or tier.
     */
    @Delete
    fun delete(feature: GameFeature)

    @Delete
    fun delete(features: List<GameFeature>)

    @Query("DELETE FROM game_features")
    fun deleteAll()
}
