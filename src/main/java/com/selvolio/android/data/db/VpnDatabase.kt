/*
 * Opens one Room database holding regions, quick launches, game tiers and game features, and
 * upgrades older files step by step. Room chains MIGRATION_1_2 through MIGRATION_4_5 from the
 * file's version up to 5, and wipes the data when no chain exists. getInstance builds the database
 * once and hands out that instance, and every DAO comes from it.
 */
package com.selvolio.android.data.db

import android.content.Context
import android.database.sqlite.SQLiteException

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Any change to an entity needs a higher version and a matching Migration added in getInstance, or
 * the upgrade falls back to dropping every table.
 */
@Database(
    entities = [
        Region::class,
        QuickLaunch::class,
        GameTier::class,
        GameFeature::class
    ],
    version = 5,
    exportSchema = false
)
abstract class VpnDatabase : RoomDatabase() {
    abstract fun regionDao() : RegionDao
    abstract fun quickLaunchDao() : QuickLaunchDao
    abstract fun gameTierDao() : GameTierDao
    abstract fun gameFeatureDao() : GameFeatureDao

    companion object {
        /**
         * Only read and written inside the synchronized getInstance.
         */
        private var database : VpnDatabase? = null

        const val DATABASE_NAME = "vpn-database"

        /**
         * Creates quick_launches in its first shape. An SQLiteException, such as the table already
         * existing, is printed and the upgrade carries on.
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    database.execSQL(
                        "CREATE TABLE `quick_launches` (" +
                                "`id` INTEGER NOT NULL, " +
                                "`app_name` TEXT NOT NULL, " +
                                "`package_name` TEXT NOT NULL, " +
                                "PRIMARY KEY(`id`))"
                    )
                } catch(e: SQLiteException) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Existing rows receive the column default, which keeps the NOT NULL constraint satisfied.
         */
        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    database.execSQL(
                        "ALTER TABLE `quick_launches` " +

                                "ADD `icon_uri` TEXT NOT NULL DEFAULT ''"
                    )
                } catch(e: SQLiteException) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Both statements share one try block, so if adding fallback_url fails, rank is not added
         * either. Existing rows get rank 0.
         */
        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    database.execSQL(
                        "ALTER TABLE `quick_launches` " +
                                "ADD `fallback_url` TEXT"
                    )
                    database.execSQL(
                        "ALTER TABLE `quick_launches` " +
                                "ADD `rank` INTEGER NOT NULL DEFAULT 0"
                    )
                } catch(e: SQLiteException) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Rebuilds regions with an integer id primary key and adds the game tables. The copy
         * leaves id out, so SQLite numbers the copied rows itself. Nothing is caught here, so a
         * failing statement escapes the upgrade.
         */
        val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Create a new table with the updated schema
                database.execSQL("CREATE TABLE `regions_temp` (" +
                        "`id` INTEGER NOT NULL, " +
                        "`region_id` TEXT NOT NULL, " +
                        "`name` TEXT NOT NULL, " +
                        "`host_name` TEXT NOT NULL, " +
                        "`country_code` TEXT NOT NULL, " +
                        "`auto` TEXT NOT NULL, " +
                        "PRIMARY KEY(`id`))")

                // Copy data from the old table to the new one
                database.execSQL("INSERT INTO regions_temp (region_id, name, host_name, country_code, auto) " +
                        "SELECT region_id, name, host_name, country_code, auto FROM regions")

                // Remove the old table
                database.execSQL("DROP TABLE regions")

                // Rename the new table to the original name
                database.execSQL("ALTER TABLE regions_temp RENAME TO regions")

                // Column names, types and NOT NULL flags must match what Room derives from the
                // entities, or its schema check rejects the migrated file.
                database.execSQL("CREATE TABLE IF NOT EXISTS `game_tiers` (`name` TEXT NOT NULL, " +
                        "`days` INTEGER NOT NULL, `speed` INTEGER NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                // game_tier_id has no foreign key, so deleting a tier leaves its features in
                // place.
                database.execSQL("CREATE TABLE IF NOT EXISTS `game_features` (`identifier` TEXT NOT NULL, " +
                        "`game_tier_id` INTEGER NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            }
        }

        /**
         * Synchronized so that concurrent first calls build only one instance. applicationContext
         * keeps an Activity from being held by the static field.
         */
        @Synchronized
        fun getInstance(context: Context) : VpnDatabase {
            when(database) {
                // fallbackToDestructiveMigration handles versions with no migration path, such as
                // a downgrade, by dropping and recreating every table.
                null -> database = Room.databaseBuilder(
                    context.applicationContext,
                    VpnDatabase::class.java,
                    DATABASE_NAME
                ).addMigrations(
                    MIGRATION_1_2,
                    MIGRATION_2_3,
                    MIGRATION_3_4,
                    MIGRATION_4_5
                ).fallbackToDestructiveMigration()
                .build()
            }

            return database!!
        }
    }
}
