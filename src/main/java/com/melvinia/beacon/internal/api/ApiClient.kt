/*
 * Every call except downloadAttachment suspends and has a non-null result, so a caller runs it in
 * a coroutine and sees any failure as an exception. Paged reads take a page number. Writes return
 * ids that later calls consume; for example, the id returned by uploadAttachment can be passed in
 * sendReply's attachmentIds. createConversation sends the draft together with custom field values
 * and timeline events, so a customer's tracked activity travels with the new conversation.
 * Customer identity and push setup go through identifyCustomer, subscribeToConversation and
 * registerPushToken.
 */
package com.melvinia.beacon.internal.api

import com.melvinia.beacon.internal.core.model.BeaconArticle
import com.melvinia.beacon.internal.core.model.BeaconArticleSearchApi
import com.melvinia.beacon.internal.core.model.BeaconArticleSuggestion
import com.melvinia.beacon.internal.core.model.BeaconConfig
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.model.BeaconAgent
import com.melvinia.beacon.internal.model.BeaconConversation
import com.melvinia.beacon.internal.model.BeaconConversationThreadsApi
import com.melvinia.beacon.internal.model.BeaconConversationsApi
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.internal.model.BeaconCustomerStatus
import com.melvinia.beacon.internal.model.TimelineEvent
import com.melvinia.beacon.internal.store.ConversationDraft
import com.melvinia.beacon.internal.store.PendingAttachment
import com.melvinia.beacon.model.BeaconUser
import okhttp3.MultipartBody

/**
 * The help desk's HTTP API: the beacon config and agents (CDN), docs suggestions, search and
 * articles (docs API), and the customer's conversations (conversation API).
 */
interface ApiClient {
    suspend fun fetchConfig(): BeaconConfig
    suspend fun fetchAgents(): List<BeaconAgent>
    suspend fun fetchCustomFields(): List<BeaconCustomField>
    suspend fun fetchSuggestions(): List<BeaconArticleSuggestion>
    suspend fun searchArticles(query: String, page: Int): BeaconArticleSearchApi
    suspend fun fetchArticle(articleId: String): BeaconArticle
    suspend fun fetchConversations(page: Int): BeaconConversationsApi
    suspend fun fetchConversationsCount(): Int
    suspend fun fetchConversation(conversationId: String): BeaconConversation
    suspend fun fetchConversationThreads(conversationId: String, page: Int): BeaconConversationThreadsApi

    /** Returns the new conversation's id. */
    suspend fun createConversation(
        draft: ConversationDraft,
        customFields: List<BeaconCustomFieldValue>,
        events: List<TimelineEvent>
    ): String

    /**
     * attachmentIds is nullable, so a caller can pass null instead of a list.
     */
    suspend fun sendReply(conversationId: String, message: String, attachmentIds: List<String>?)

    /** Returns the uploaded attachment's id. */
    suspend fun uploadAttachment(attachment: PendingAttachment, part: MultipartBody.Part): String

    /** Returns at once; the outcome reaches the callback. */
    fun downloadAttachment(conversationId: String, attachmentId: String, callback: DownloadCallback)

    suspend fun identifyCustomer(user: BeaconUser): BeaconCustomerStatus

    /** False when the server does not know the conversation or device (404). */
    suspend fun subscribeToConversation(conversationId: String): Boolean
    suspend fun registerPushToken(token: String): Boolean
}
