/*
 * Room entity for one quick-launch entry. rank is mutable so entries can be reordered and written
 * back through QuickLaunchDao.update, which finds rows by the generated primaryKey.
 */
package com.selvolio.android.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "quick_launches")
data class QuickLaunch(
    @ColumnInfo(name = "app_name") val name: String,
    @ColumnInfo(name = "package_name") val packageName: String,
    @ColumnInfo(name = "icon_uri") val iconUri: String,
    @ColumnInfo(name = "rank") var rank: Int,
    @ColumnInfo(name = "fallback_url") val fallbackUrl : String?
) {
    @ColumnInfo(name = "id") @PrimaryKey(autoGenerate = true) var primaryKey: Long = 0
}
