/*
 * Keeps one text draft per conversation ID in a private SharedPreferences file, stored as a single
 * JSON object under a key spelled the same as the file name. Nothing is cached: each call reads
 * and parses the whole map, and each change edits it and serializes the whole map back with an
 * asynchronous apply.
 */
package com.melvinia.beacon.internal.core.data

import android.content.Context
import android.content.SharedPreferences
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class BeaconDraftsProvider(
    context: Context
) {

    private val prefsName = "com.melvinia.beacon.prefs.draft"
    private val prefs: SharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)

    fun setConversationDraft(
        conversationId: String,
        draft: String
    ) {
        val map = loadDrafts()
        map[conversationId] = draft
        saveDrafts(map)
    }

    fun resetConversationDraft(conversationId: String) {
        val map = loadDrafts()
        map.remove(conversationId)
        saveDrafts(map)
    }

    /**
     * Returns an empty string both when no draft is stored and when an empty one is stored, so
     * callers can't tell these cases apart from the result.
     */
    fun conversationDraft(conversationId: String): String {
        val map = loadDrafts()
        if (map.containsKey(conversationId)) {
            return map[conversationId]!!
        }
        return ""
    }

    fun conversationHasDraft(conversationId: String): Boolean {
        val map = loadDrafts()
        // True only for a stored, non-empty draft, so an empty string saved through
        // setConversationDraft still counts as no draft.
        return (map.containsKey(conversationId) && map[conversationId]!!.isNotEmpty())
    }

    private fun loadDrafts(): MutableMap<String, String> {
        // A missing key reads as an empty string, which yields a fresh empty map instead of a
        // parse.
        val json = prefs.getString(prefsName, "") ?: ""
        if (json.isEmpty()) {
            return mutableMapOf()
        } else {
            val type = Types.newParameterizedType(
                MutableMap::class.java,
                String::class.java,
                String::class.java
            )
            val moshi = Moshi.Builder().build()
            return moshi.adapter<MutableMap<String, String>>(type).fromJson(json)!!
        }
    }

    private fun saveDrafts(map: Map<String, String>) {
        val type = Types.newParameterizedType(Map::class.java, String::class.java, String::class.java)
        val moshi = Moshi.Builder().build()
        val draftsJson = moshi.adapter<Map<String, String>>(type).toJson(map)
        prefs.edit().apply {
            putString(prefsName, draftsJson)
            apply()
        }
    }
}
