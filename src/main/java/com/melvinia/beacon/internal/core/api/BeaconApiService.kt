/*
 * Declares the docs API calls for Retrofit, which sends them on the given client and parses the
 * replies into the model classes with Moshi.
 */
package com.melvinia.beacon.internal.core.api

import com.melvinia.beacon.internal.core.model.BeaconArticle
import com.melvinia.beacon.internal.core.model.BeaconArticleSearchApi
import com.melvinia.beacon.internal.core.model.BeaconArticlesSuggestionsApi
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The docs API: article search and articles, under the beacon id. Suggestions come from the CDN
 * URL the caller passes whole.
 */
interface BeaconApiService {

    @GET
    fun suggestions(@Url url: String): Call<BeaconArticlesSuggestionsApi>

    /**
     * There is no leading slash, so the path resolves under the base URL's /v1/ instead of
     * replacing it.
     */
    @GET("{beaconId}/search")
    fun search(
        @Path("beaconId") beaconId: String,
        @Query("query") query: String,
        @Query("page") page: Int
    ): Call<BeaconArticleSearchApi>

    @GET("{beaconId}/articles/{articleId}")
    fun article(
        @Path("beaconId") beaconId: String,
        @Path("articleId") articleId: String
    ): Call<BeaconArticle>

    companion object Factory {
        // Retrofit requires a base URL that ends in a slash.
        private const val baseUrl = "https://docsapi.example/v1/"

        fun create(okHttpClient: OkHttpClient): BeaconApiService =
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(MoshiConverterFactory.create())
                .build()
                .create(BeaconApiService::class.java)
    }
}
