/*
 * Saves the blacklisted package names from a flags response to the default shared preferences, and
 * read returns them as a list.
 */
package com.selvolio.android.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.selvolio.android.data.FlagsResponse

class FlagsPersister(context: Context) {

    companion object {
        private const val BLACKLISTED_PACKAGES_KEY = "blacklisted_packages_key"
    }

    private val sharedPreferences: SharedPreferences

    init {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    }

    fun persist(flags: FlagsResponse) {
        // Stored as a string set, so duplicate names collapse and read need not return them in
        // response order; an empty list is returned if persist never ran.
        sharedPreferences.edit()
                .putStringSet(BLACKLISTED_PACKAGES_KEY, flags.blacklistedPackages.toSet())
                .apply()
    }

    fun read(): List<String> {
        return sharedPreferences.getStringSet(BLACKLISTED_PACKAGES_KEY, emptySet()).toList()
    }
}
