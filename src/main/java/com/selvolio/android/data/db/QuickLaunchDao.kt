/*
 * Room accessor for quick_launches. list sorts by rank ascending, while update and delete locate
 * rows by primaryKey, so the entities passed to them need the id Room assigned, as the ones list
 * returns have.
 */
package com.selvolio.android.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface QuickLaunchDao {
    @Insert
    fun save(app: QuickLaunch)

    @Insert
    fun save(apps: List<QuickLaunch>)

    @Delete
    fun delete(app: QuickLaunch)

    @Delete
    fun delete(apps: List<QuickLaunch>)

    @Update
    fun update(app: QuickLaunch)

    @Update
    fun update(apps: List<QuickLaunch>)

    @Query("SELECT * FROM quick_launches ORDER BY rank ASC")
    fun list() : List<QuickLaunch>
}
