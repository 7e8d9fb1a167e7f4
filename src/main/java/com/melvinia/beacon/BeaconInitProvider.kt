/*
 * Hooks SDK setup into app start. onCreate passes the application context to BeaconPreferences,
 * hands the result to Beacon.init, and returns true to report that the provider started. Every
 * data method is a stub that returns null or zero rows. initDataStore is public on the companion,
 * so the same setup can run from any Context.
 */
package com.melvinia.beacon

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.melvinia.beacon.internal.core.data.BeaconPreferences

/**
 * Declared in the manifest, so Android creates it before the Application's onCreate: it creates the
 * datastore, and Beacon.Builder().build() then works without withContext. It serves no data.
 */
class BeaconInitProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        // The !! throws if context is null when this runs.
        initDataStore(context!!)
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0

    companion object {
        fun initDataStore(context: Context) {
            // Whatever Context is passed in, BeaconPreferences receives its application context.
            Beacon.init(BeaconPreferences(context.applicationContext))
        }
    }
}
