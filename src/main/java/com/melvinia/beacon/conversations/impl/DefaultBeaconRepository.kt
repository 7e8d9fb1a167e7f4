/*
 * Serves beacon data by forwarding most requests straight to ApiClient, with logic added in two
 * places. fetchConfig keeps an in-memory timestamp of the last valid fetch and reuses the
 * datastore's config for up to 60 seconds while the beacon id still matches. It then pushes the
 * override-applied config's colour and labels into BeaconColours and BeaconStringResolver.
 * fetchCustomFields skips the network when custom fields are turned off.
 */
package com.melvinia.beacon.conversations.impl

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.api.ApiClient
import com.melvinia.beacon.internal.common.BeaconColours
import com.melvinia.beacon.internal.common.BeaconStringResolver
import com.melvinia.beacon.internal.core.model.BeaconArticle
import com.melvinia.beacon.internal.core.model.BeaconArticleSearchApi
import com.melvinia.beacon.internal.core.model.BeaconArticleSuggestion
import com.melvinia.beacon.internal.core.model.BeaconConfig
import com.melvinia.beacon.internal.extensions.parseColor
import com.melvinia.beacon.internal.model.BeaconAgent
import com.melvinia.beacon.internal.model.BeaconConversation
import com.melvinia.beacon.internal.model.BeaconConversationThreadsApi
import com.melvinia.beacon.internal.model.BeaconConversationsApi
import com.melvinia.beacon.internal.model.BeaconCustomField

import org.threeten.bp.LocalDateTime

internal class DefaultBeaconRepository(
    private val apiClient: ApiClient,
    private val datastore: BeaconDatastore,
    private val beaconColours: BeaconColours,
    private val stringResolver: BeaconStringResolver
) : ArticleRepository {

    /**
     * Null until the first valid config fetch on this instance, so a fresh repository always calls
     * the API once.
     */
    private var lastConfigFetch: LocalDateTime? = null
    private val configTtlSeconds = 60L

    /**
     * Fetch the config from the API, unless the cached one is still fresh.
     *
     * Note: If we successfully fetched a valid config from the API, we override the cached config
     * in the datastore.
     */
    override suspend fun fetchConfig(): BeaconConfig {
        // Copied to a local val so the null check and the time comparison below see the same
        // value.
        val lastFetchCached = lastConfigFetch

        // The cache is read only when a valid fetch has happened, beaconId equals the
        // override-applied config's id, and at most 60 seconds have passed. For a fetch at
        // 12:00:00, a call at 12:00:45 gives 11:59:45, which is not after the fetch, so the cache
        // is used. A call at 12:01:01 gives 12:00:01, which is after it, so the API is called.
        val shouldReadFromConfigCache = lastFetchCached != null &&
            datastore.beaconId == datastore.configWithOverrides.id &&
            !LocalDateTime.now().minusSeconds(configTtlSeconds).isAfter(lastFetchCached)

        if (!shouldReadFromConfigCache) {
            apiClient.fetchConfig()
                .run {
                    // An invalid config is dropped. The stored config stays and the timestamp does
                    // not advance, so the next call retries. Exceptions from fetchConfig are not
                    // caught here.
                    if (this.isValid()) {
                        datastore.config = this
                        lastConfigFetch = LocalDateTime.now()
                    }
                }
        }

        // Runs on both the cached and the fresh path, so colours and labels are refreshed from the
        // override-applied config on every call.
        return datastore.configWithOverrides.also {
            beaconColours.update(it.display.color.parseColor())
            stringResolver.updateLabels(it.labels)
        }
    }

    override suspend fun fetchConversations(page: Int): BeaconConversationsApi {
        return apiClient.fetchConversations(page)
    }

    override suspend fun fetchConversationThreads(
        conversationId: String,
        page: Int
    ): BeaconConversationThreadsApi {
        return apiClient.fetchConversationThreads(conversationId, page)
    }

    override suspend fun fetchArticle(articleId: String): BeaconArticle {
        return apiClient.fetchArticle(articleId)
    }

    override suspend fun fetchCustomFields(): List<BeaconCustomField> {
        // When custom fields are disabled no API call is made and an empty list is returned.
        return if (datastore.contactFormOptions.customFieldsEnabled) {
            apiClient.fetchCustomFields()
        } else {
            emptyList()
        }
    }

    override suspend fun searchArticles(
        query: String,
        page: Int
    ): BeaconArticleSearchApi {
        return apiClient.searchArticles(query, page)
    }

    override suspend fun fetchConversation(conversationId: String): BeaconConversation {
        return apiClient.fetchConversation(conversationId)
    }

    override suspend fun fetchUnreadCount(): Int {
        return apiClient.fetchConversationsCount()
    }

    override suspend fun fetchSuggestedArticles(): List<BeaconArticleSuggestion> {
        return apiClient.fetchSuggestions()
    }

    override suspend fun fetchAgents(): List<BeaconAgent> {
        return apiClient.fetchAgents()
    }
}
