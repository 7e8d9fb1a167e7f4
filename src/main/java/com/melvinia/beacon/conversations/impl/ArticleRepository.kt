/*
 * Every method suspends, so a caller needs a coroutine to run it. No method returns a nullable
 * type, so a failed load can reach the caller only as an exception. Paged reads take a page
 * argument and return the API's page wrapper types. The other reads return single models or lists,
 * and the unread count comes back as a plain Int.
 */
package com.melvinia.beacon.conversations.impl

import com.melvinia.beacon.internal.core.model.BeaconArticle
import com.melvinia.beacon.internal.core.model.BeaconArticleSearchApi
import com.melvinia.beacon.internal.core.model.BeaconArticleSuggestion
import com.melvinia.beacon.internal.core.model.BeaconConfig
import com.melvinia.beacon.internal.model.BeaconAgent
import com.melvinia.beacon.internal.model.BeaconConversation
import com.melvinia.beacon.internal.model.BeaconConversationThreadsApi
import com.melvinia.beacon.internal.model.BeaconConversationsApi
import com.melvinia.beacon.internal.model.BeaconCustomField

/**
 * What the screens load through: the config (cached) and the API's content.
 */
internal interface ArticleRepository {
    suspend fun fetchConfig(): BeaconConfig
    suspend fun fetchConversations(page: Int): BeaconConversationsApi
    suspend fun fetchConversationThreads(conversationId: String, page: Int): BeaconConversationThreadsApi
    suspend fun fetchArticle(articleId: String): BeaconArticle
    suspend fun fetchCustomFields(): List<BeaconCustomField>
    suspend fun searchArticles(query: String, page: Int): BeaconArticleSearchApi
    suspend fun fetchConversation(conversationId: String): BeaconConversation
    suspend fun fetchUnreadCount(): Int
    suspend fun fetchSuggestedArticles(): List<BeaconArticleSuggestion>
    suspend fun fetchAgents(): List<BeaconAgent>
}
