/*
 * Fetches a JSON array of APK file names, parses each into an ApkVersion and returns them ordered
 * by build number; executeRequest blocks the caller on a synchronous call, and any exception
 * yields an empty list.
 */
package com.selvolio.android.util.api

import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray

class AdblockApkVersionsApi {

    fun querySortedApkList(): List<ApkVersion> {
        try {
            val apkListJson = executeRequest("https://downloads.example/gen2/android-versions")
            if (apkListJson != null) {
                // Sorts ascending by the parsed integer, so builds 12 and 3 come out as 3 then 12.
                return parseList(apkListJson).sortedBy { it.buildNumber }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return emptyList()
    }

    private fun executeRequest(url: String): String? {
        val client = OkHttpClient().newBuilder().build()
        val request = Request.Builder()
                .url(url)
                .build()

        val response = client.newCall(request).execute()
        return response.body()?.string()
    }

    private fun parseList(jsonString: String): List<ApkVersion> {
        val versions = mutableListOf<ApkVersion>()
        val jsonArray = JSONArray(jsonString)

        (0 until jsonArray.length())
                .map { jsonArray.getString(it) }
                .forEach {
                    // If a name's last dot segment isn't an integer, parse throws, and
                    // querySortedApkList then returns an empty list for the whole response.
                    versions.add(ApkVersion.parse(it))
                }

        return versions
    }
}
