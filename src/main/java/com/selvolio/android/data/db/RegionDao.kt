/*
 * Room accessor for regions. Calling clear and then save replaces the stored list, since save only
 * inserts.
 */
package com.selvolio.android.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface RegionDao {
    @Query("SELECT * FROM regions")
    fun list() : List<Region>

    @Insert
    fun save(regions: List<Region>)

    @Query("DELETE FROM regions")
    fun clear()
}
