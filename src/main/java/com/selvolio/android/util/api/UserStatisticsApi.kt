/*
 * Fetches user statistics with an asynchronous GET, stores any gamification tiers and features in
 * the local database, and hands the parsed result to a listener on the handler's thread. A
 * successful body is cached in a file. A failed or non-2xx request falls back to that cache and
 * calls onError only when no cache exists. The companion's isRunning flag is cleared two seconds
 * after each request ends.
 */
package com.selvolio.android.util.api

import android.content.Context
import android.os.Handler
import com.amazonaws.org.apache.http.message.BasicNameValuePair
import com.selvolio.android.data.UserStatistics
import com.selvolio.android.data.db.GameTier
import com.selvolio.android.data.db.VpnDatabase
import com.selvolio.android.util.TimeUtils
import com.selvolio.android.util.file.FileReader
import com.selvolio.android.util.file.FileWriter
import com.selvolio.android.util.gamification.GamificationHelper
import com.selvolio.android.util.logging.AnalyticsHelper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import java.io.IOException

class UserStatisticsApi(private val context: Context,
                        private val statisticsUrl: String,
                        private val client: OkHttpClient,
                        private val handler: Handler) {

    /**
     * Adds last_session_started_at only when lastVpnEnabledTime is not -1, dividing it by
     * TimeUtils.ONE_SECOND. Handler() binds to the calling thread's Looper, so the listener is
     * called on that thread.
     */
    constructor(context: Context) : this(
        context,
        if (GamificationHelper(context).lastVpnEnabledTime == -1L)
            UrlBuilder(context)
                .setRoute(UrlBuilder.Route.STATISTICS)
                .addParameter(BasicNameValuePair("include_tiers", "YES"))
                .build()
        else
            UrlBuilder(context)
                .setRoute(UrlBuilder.Route.STATISTICS)
                .addParameter(BasicNameValuePair("include_tiers", "YES"))
                .addParameter(BasicNameValuePair("last_session_started_at", (GamificationHelper(context).lastVpnEnabledTime / TimeUtils.ONE_SECOND).toString()))
                .build(),
        OkHttpClient(),
        Handler())

    fun getStatistics(responseListener: ResponseListener) {
        AnalyticsHelper.apiUserStatistics(context)
        val request = Request.Builder().url(statisticsUrl).build()
        client.newCall(request).enqueue(createCallback(responseListener))
    }

    internal fun createCallback(responseListener: ResponseListener): Callback {
        return object : Callback {

            /**
             * Called by OkHttp for network errors and by onResponse for non-2xx codes; cached JSON
             * reaches the listener through onResponse, not onError.
             */
            override fun onFailure(call: Call, e: IOException) {
                // Fall back to the last cached response when the request fails
                val json = FileReader.read(context, CACHE_FILE_NAME)
                if (json == null) {
                    handler.post { responseListener.onError(e) }
                } else {
                    handleJson(json)
                }
                // Posted through the handler, so the flag is cleared on the handler's thread 2000
                // ms after the result.
                handler.postDelayed({ isRunning = false }, 2000)
            }

            override fun onResponse(call: Call, response: Response) {
                // An error status is handled as a failed request: its body is not statistics.
                if (!response.isSuccessful) {
                    response.close()
                    // Returning here stops the final postDelayed from being queued twice, since
                    // onFailure already queues one.
                    return onFailure(call, IOException("HTTP ${response.code()}"))
                }
                val json = getJsonResponse(response)
                handleJson(json)
                // Written after parsing and storing, so the next failed request replays this
                // response.
                writeJsonToFile(json)
                handler.postDelayed({ isRunning = false }, 2000)
            }

            private fun handleJson(json: String) {
                val userStatistics = convertToObject(json)
                val gamification = userStatistics.gamification
                if (gamification != null) {
                    val db = VpnDatabase.getInstance(context)
                    val tierDao = db.gameTierDao()
                    val featureDao = db.gameFeatureDao()
                    // Tiers and features are replaced as a whole, not merged, and this database
                    // work runs on the OkHttp thread.
                    tierDao.deleteAll()
                    featureDao.deleteAll()
                    tierDao.save(gamification.tiers.map { tier -> GameTier(tier.name!!, tier.daysToUnlock, tier.speed) })
                    // Tiers are read back to get each stored row's primaryKey, which features are
                    // saved against. Matching by name with firstOrNull means that, with duplicate
                    // names, only the first tier's features are used. Example: A with f1 and f2
                    // and B with none store A and B, then f1 and f2 under A's key.
                    val tiers = tierDao.list()
                    for (tier in tiers) {
                        val features = gamification.tiers.firstOrNull { it.name == tier.name }?.features
                        if (features != null) {
                            featureDao.save(features.map { resFeat -> resFeat.toGameFeature(tier.primaryKey) })
                        }
                    }
                }
                postResponseToUi(responseListener, userStatistics)
            }
        }
    }

    /**
     * On malformed JSON the listener still gets onResponse, with a default UserStatistics.
     */
    internal fun convertToObject(jsonResponse: String): UserStatistics = try {
        UserStatistics.deserializeJson(jsonResponse)
    } catch (e: JSONException) {
        e.printStackTrace()
        UserStatistics()
    }

    /**
     * string() reads the whole body and works only once per response; a null body throws.
     */
    internal fun getJsonResponse(response: Response): String = response.body()!!.string()

    internal fun writeJsonToFile(json: String) {
        FileWriter.write(context, CACHE_FILE_NAME, json)
    }

    internal fun postResponseToUi(responseListener: ResponseListener, statistics: UserStatistics) {
        handler.post { responseListener.onResponse(statistics) }
    }

    interface ResponseListener {
        fun onResponse(stats: UserStatistics)
        fun onError(e: Exception)
    }

    companion object {
        private const val CACHE_FILE_NAME = "user_stats_response_cache"
        var isRunning = false
    }
}
