/*
 * Downloads the region list as JSON, replaces the stored regions with it and reports the outcome
 * through a RegionProvider.ReadyCallback. create builds the endpoint from the default locale, the
 * debug flag and the app type, and wires in the database's RegionDao. doInBackground fetches and
 * parses on a worker thread, and onPostExecute passes the regions, or an empty list, to onReady.
 */
package com.selvolio.android.task

import android.content.Context
import android.os.AsyncTask
import androidx.annotation.VisibleForTesting
import com.selvolio.android.data.db.Region
import com.selvolio.android.data.db.RegionDao
import com.selvolio.android.data.db.VpnDatabase
import com.selvolio.android.util.RegionProvider.ReadyCallback
import com.selvolio.android.util.getResourceProvider
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

class FetchAndPersistRegionsTask(
    val endpoint: String,
    val callback: ReadyCallback,
    val persister: RegionDao
) : AsyncTask<Void, Void, List<Region>>() {

    companion object {
        private var DEBUGGING_SCREENSHOTS = true

        /**
         * With debug on and a default locale of en_US, the path and query become
         * "regions-android?lang=en_US&debug=YES" after the chosen host.
         */
        fun create(context: Context, callback: ReadyCallback): FetchAndPersistRegionsTask {
            var debugSegment = ""
            if (context.getResourceProvider().isDebug()) {
                debugSegment = "&debug=YES"
            }

            val deviceLanguage = Locale.getDefault().toString()

            var providerHostname = "https://beta-regions.example/"
            if (context.getResourceProvider().getAppType().isAdblock) {
                providerHostname = "https://alpha-regions.example/"
            }

            val endpoint = "$providerHostname" +
                "regions-android?lang=$deviceLanguage$debugSegment"

            return FetchAndPersistRegionsTask(
                endpoint = endpoint,
                callback = callback,
                persister = VpnDatabase.getInstance(context).regionDao()
            )
        }
    }

    public override fun doInBackground(vararg params: Void?): List<Region> {
        try {
            // A null or empty body falls through to the empty list and leaves the stored regions
            // untouched.
            executeRequest(endpoint)?.let {
                if (it.isNotEmpty()) {
                    val regions = parseRegionList(it)
                    // The table is cleared only when parsing yields at least one region, so a list
                    // filtered down to nothing keeps the previous regions.
                    if (regions.isNotEmpty()) {
                        persister.clear()
                        persister.save(regions)
                    }

                    return regions
                }
            }
        } catch (e: Exception) {
            // onError runs on the worker thread, and onReady is still called afterwards with an
            // empty list.
            callback.onError(e)
        }

        return emptyList()
    }

    public override fun onPostExecute(regions: List<Region>) {
        callback.onReady(regions)
    }

    @VisibleForTesting
    fun executeRequest(url: String): String? {
        val client = OkHttpClient()
        val request = Request.Builder()
            .url(url)
            .build()
        // The call blocks the calling thread, and the body is returned whatever the HTTP status
        // code.
        val response = client.newCall(request).execute()

        return response.body()?.string()
    }

    private fun parseRegionList(json: String): List<Region> {
        val regions = mutableListOf<Region>()
        JSONArray(json).let {
            val count = it.length()
            for (i in 0 until count) {
                // Each element must be an object with string fields id, name, hostname,
                // country_code and auto. A missing field throws JSONException, which
                // doInBackground passes to onError.
                it.getJSONObject(i).run {
                    val region = Region(
                        id = getString("id"),
                        name = getString("name"),
                        hostname = getString("hostname"),
                        countryCode = getString("country_code"),
                        auto = getString("auto")
                    )

                    // Automatic regions are skipped, and so is the staging region while debugging screenshots
                    if (!DEBUGGING_SCREENSHOTS || region.name != "Staging") {
                        if (!region.isAuto) {
                            regions.add(region)
                        }
                    }
                }
            }
        }

        return regions
    }
}
