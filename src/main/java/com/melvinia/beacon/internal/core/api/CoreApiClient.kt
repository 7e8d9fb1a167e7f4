/*
 * Wraps the beacon API service in three blocking calls. Each one reads the beacon id from the
 * datastore, runs the request synchronously on the calling thread, and returns the parsed body. A
 * non-2xx status throws HttpException, and network failures surface as IOException.
 */
package com.melvinia.beacon.internal.core.api

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.model.BeaconArticle
import com.melvinia.beacon.internal.core.model.BeaconArticleSearch
import com.melvinia.beacon.internal.core.model.BeaconArticleSuggestion
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException

internal class CoreApiClient(
    val datastore: BeaconDatastore,
    private val coreApiService: BeaconApiService
) {

    companion object {
        const val FIRST_PAGE = 1
    }

    @Throws(IOException::class)
    fun getSuggestions(): List<BeaconArticleSuggestion> {

        val beaconId = datastore.beaconId

        // The beacon id fills the single %s slot, so suggestions are fetched from this absolute
        // URL rather than through the service's path parameters.
        val suggestionsUrl = String.format(SUGGESTIONS_URL, beaconId)
        val response = coreApiService.suggestions(suggestionsUrl).execute()

        when {
            response.isSuccessful -> {
                // A 2xx response with a null body yields an empty list instead of null.
                return response.body()?.items ?: emptyList()
            }
            else -> throw HttpException(response)
        }
    }

    @Throws(IOException::class)
    fun searchArticles(query: String): List<BeaconArticleSearch> {
        val beaconId = datastore.beaconId

        // Only the first page of results is requested; later pages are never fetched here.
        val response = coreApiService.search(beaconId, query, FIRST_PAGE).execute()

        when {
            response.isSuccessful -> {
                return response.body()?.items ?: emptyList()
            }
            else -> throw HttpException(response)
        }
    }

    @Throws(IOException::class)
    fun getArticleById(articleId: String): BeaconArticle? {
        val beaconId = datastore.beaconId
        val response = coreApiService.article(beaconId, articleId).execute()

        when {
            // Unlike the list calls, a 2xx response without a body returns null, so callers must
            // handle a missing article.
            response.isSuccessful -> return response.body()
            else -> throw HttpException(response)
        }
    }

    /**
     * Although it is declared after the methods, this instance property is set during
     * construction, before any method can read it.
     */
    private val SUGGESTIONS_URL = "https://suggestions-cdn.example/v1/%s/docs/suggestions"

}
