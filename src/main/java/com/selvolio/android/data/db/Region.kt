/*
 * Room entity for regions; the auto flag is stored as text and is turned into a Boolean when each
 * object is built.
 */
package com.selvolio.android.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "regions")
data class Region (
    @ColumnInfo(name = "region_id") val id: String,
    @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "host_name") val hostname: String,
    @ColumnInfo(name = "country_code") val countryCode: String,
    @ColumnInfo(name = "auto") val auto: String
) {
    @ColumnInfo(name = "id") @PrimaryKey(autoGenerate = true) var primaryKey: Long = 0
    /**
     * toBoolean gives true only for "true" in any letter case; any other text gives false.
     */
    @Ignore val isAuto: Boolean = this.auto.toBoolean()
    /**
     * Not stored, so it stays -1.0 until assigned, and every row loaded from the database starts
     * again at -1.0.
     */
    @Ignore var ping: Double = -1.0
}
