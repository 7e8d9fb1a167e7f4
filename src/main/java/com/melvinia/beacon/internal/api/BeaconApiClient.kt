package com.melvinia.beacon.internal.api

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.common.cookies.ConstantsProvider
import com.melvinia.beacon.internal.core.api.BeaconApiService
import com.melvinia.beacon.internal.core.model.BeaconArticle
import com.melvinia.beacon.internal.core.model.BeaconArticleSearchApi
import com.melvinia.beacon.internal.core.model.BeaconArticleSuggestion
import com.melvinia.beacon.internal.core.model.BeaconAuthType
import com.melvinia.beacon.internal.core.model.BeaconConfig
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.core.model.BeaconPushDevice
import com.melvinia.beacon.internal.core.model.BeaconPushToken
import com.melvinia.beacon.internal.model.BeaconAgent
import com.melvinia.beacon.internal.model.BeaconConversation
import com.melvinia.beacon.internal.model.BeaconConversationBody
import com.melvinia.beacon.internal.model.BeaconConversationReplyBody
import com.melvinia.beacon.internal.model.BeaconConversationThreadsApi
import com.melvinia.beacon.internal.model.BeaconConversationsApi
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.internal.model.BeaconCustomerBody
import com.melvinia.beacon.internal.model.BeaconCustomerStatus
import com.melvinia.beacon.internal.model.TimelineEvent
import com.melvinia.beacon.internal.store.PendingAttachment
import com.melvinia.beacon.internal.store.ConversationDraft
import com.melvinia.beacon.model.BeaconUser

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.HttpException
import retrofit2.Response

import ru.gildor.coroutines.retrofit.Result
import ru.gildor.coroutines.retrofit.awaitResponse
import ru.gildor.coroutines.retrofit.awaitResult
import ru.gildor.coroutines.retrofit.getOrThrow

internal class BeaconApiClient(
    private val datastore: BeaconDatastore,
    private val uiApiService: BeaconUiApiService,
    private val coreApiService: BeaconApiService,
    private val cookiePersister: ConstantsProvider
) : ApiClient {
    private val resourceIdHeaderName = "Resource-ID"
    private val suggestionsUrl = "https://beacon-cdn.example/v1/%s/docs/suggestions"
    private val agentsUrl = "https://beacon-cdn.example/v1/%s/agents"
    private val baseUrl = "https://beacon-cdn.example/v1/%s"

    override suspend fun fetchConversationsCount(): Int {
        val authHeader = buildAuthorizationHeader()

        // Result.Error carries a non-2xx HTTP response, and Result.Exception is a failure with no
        // usable response, such as a network error.
        with(uiApiService.conversationsCount(authHeader, datastore.beaconId).awaitResult()) {
            return when(this) {
                is Result.Ok -> value.count
                is Result.Error ->
                    if (response.code() == 404)
                        // A 404 means the customer has no conversations yet, so it is reported as
                        // zero instead of an error.
                        0
                    else
                        throw exception
                is Result.Exception -> throw exception
            }
        }
    }

    // Falls back to the device id when basic auth is used or no signature is set
    private fun buildAuthorizationHeader(): String =
        with(datastore) {
            val customerId = email
            val authSignature = signature

            if (authType == BeaconAuthType.basic || authSignature.isEmpty())
                "Beacon Email=$customerId,DeviceId=$installId"
            else
                "Beacon Email=$customerId,Signature=$authSignature"
        }

    // A 404 counts as "not done"; any other failure is rethrown
    @Throws(HttpException::class)
    private fun Response<ResponseBody>.handleNotFound(): Boolean {
        // Call this only after isSuccessful is false. On a successful response it would throw,
        // because the code is not 404.
        if (code() != 404) throw HttpException(this)
        return false
    }

    override suspend fun fetchConversations(page: Int): BeaconConversationsApi {
        val authHeader = buildAuthorizationHeader()
        // getOrThrow rethrows both HTTP errors and transport exceptions, so callers see every
        // failure as an exception.
        return uiApiService.conversations(authHeader, datastore.beaconId, page).awaitResult().getOrThrow()
    }

    override suspend fun uploadAttachment(pending: PendingAttachment, part: MultipartBody.Part): String {
        val authHeader = buildAuthorizationHeader()
        val response = uiApiService.uploadAttachment(authHeader, datastore.beaconId, part).awaitResponse()
        if (!response.isSuccessful) throw HttpException(response)
        // OkHttp header lookup ignores case, so this finds the same header as
        // resourceIdHeaderName. A successful response without that header still throws
        // HttpException.
        return response.headers()["Resource-Id"]
            ?: throw HttpException(response)
    }

    override suspend fun createConversation(
        draft: ConversationDraft,
        attachments: List<BeaconCustomFieldValue>,
        events: List<TimelineEvent>
    ): String {
        // Events are converted into the API's timeline shape before the body is built.
        val timelineEvents = TimelineEvent.convertTimelineEventListForApi(events)
        val body = BeaconConversationBody(
            draft.email, draft.message, draft.name, draft.subject, attachments, draft.attachments, draft.customerId, timelineEvents
        )

        val authHeader = buildAuthorizationHeader()

        with(uiApiService.createConversation(authHeader, datastore.beaconId, body).awaitResponse()) {
            if (!isSuccessful) throw HttpException(this)
            // A successful response without the Resource-ID header fails here with a
            // NullPointerException, not an HttpException.
            return headers()[resourceIdHeaderName]!!
        }
    }

    override suspend fun identifyCustomer(user: BeaconUser): BeaconCustomerStatus {
        val authHeader = buildAuthorizationHeader()
        val body = BeaconCustomerBody(user.name, user.attributes)

        with(uiApiService.identifyCustomer(authHeader, datastore.beaconId, body).awaitResult()) {
            return this.getOrThrow().status
        }
    }

    override suspend fun fetchConversationThreads(
        conversationId: String,
        page: Int
    ): BeaconConversationThreadsApi {
        val authHeader = buildAuthorizationHeader()
        return uiApiService.conversationThreads(
            authHeader, datastore.beaconId, conversationId, page
        ).awaitResult().getOrThrow()
    }

    override suspend fun sendReply(conversationId: String, message: String, attachmentIds: List<String>?) {
        val authHeader = buildAuthorizationHeader()
        val body = BeaconConversationReplyBody(message, attachmentIds)

        val response = uiApiService.sendReply(authHeader, datastore.beaconId, conversationId, body)
            .awaitResponse()
        if (!response.isSuccessful) throw HttpException(response)
    }

    /**
     * Help-article calls go to coreApiService and send no authorization header.
     */
    override suspend fun fetchArticle(articleId: String): BeaconArticle {
        with(
            coreApiService.article(datastore.beaconId, articleId).awaitResult()
        ) {
            return when(this) {
                is Result.Ok -> {
                    // Cookies are persisted only from successful responses. Failures leave stored
                    // cookies untouched.
                    cookiePersister.persistCookies(response)
                    value
                }
                is Result.Error -> throw exception
                is Result.Exception -> throw exception
            }
        }
    }

    override suspend fun fetchCustomFields(): List<BeaconCustomField> {
        // Custom fields are requested without an authorization header.
        return uiApiService.customFields(datastore.beaconId).awaitResult().getOrThrow().items
    }

    override fun downloadAttachment(
        conversationId: String,
        attachmentId: String,
        callback: DownloadCallback
    ) {
        // onStart fires before the request is queued. The outcome arrives later through
        // ContactCallback, and this method returns without waiting.
        callback.onStart()

        val authHeader = buildAuthorizationHeader()
        uiApiService
            .downloadThreadAttachment(authHeader, datastore.beaconId, conversationId, attachmentId)
            .enqueue(
                ContactCallback(callback)
            )
    }

    override suspend fun searchArticles(query: String, page: Int): BeaconArticleSearchApi {
        with(
            coreApiService.search(datastore.beaconId, query, page).awaitResult()
        ) {
            return when(this) {
                is Result.Ok -> {
                    // Same rule as fetchArticle: cookies are persisted only when the search
                    // succeeds.
                    cookiePersister.persistCookies(response)
                    value
                }
                is Result.Error -> throw exception
                is Result.Exception -> throw exception
            }
        }
    }

    override suspend fun fetchConversation(conversationId: String): BeaconConversation {
        val authHeader = buildAuthorizationHeader()
        return uiApiService.conversation(
            authHeader, datastore.beaconId, conversationId
        ).awaitResult().getOrThrow()
    }

    override suspend fun subscribeToConversation(conversationId: String): Boolean {
        val authHeader = buildAuthorizationHeader()
        // The device is identified by installId, the same value the auth header falls back to.
        val device = BeaconPushDevice(datastore.installId)

        with(uiApiService.subscribeToConversation(authHeader, datastore.beaconId, conversationId, device).awaitResponse()
        ) {
            // Returns true on success and false on 404. Any other status throws HttpException.
            return this.isSuccessful || handleNotFound()
        }
    }

    override suspend fun fetchConfig(): BeaconConfig {
        val beaconUrl = String.format(baseUrl, datastore.beaconId)
        return uiApiService.beacon(beaconUrl).awaitResult().getOrThrow()
    }

    override suspend fun registerPushToken(token: String): Boolean {
        val authHeader = buildAuthorizationHeader()

        val response = uiApiService.registerPushToken(authHeader, datastore.beaconId,
            datastore.appId, datastore.installId, BeaconPushToken(token)).execute()
        // Same outcome rule as subscribeToConversation: true on success, false on 404, and any
        // other status throws.
        return response.isSuccessful || response.handleNotFound()
    }

    override suspend fun fetchSuggestions(): List<BeaconArticleSuggestion> {
        // The local value shadows the suggestionsUrl template. For example, beaconId "abc" gives
        // ".../v1/abc/docs/suggestions".
        val suggestionsUrl = String.format(suggestionsUrl, datastore.beaconId)
        return coreApiService.suggestions(suggestionsUrl).awaitResult().getOrThrow().items
    }

    override suspend fun fetchAgents(): List<BeaconAgent> {
        // For example, beaconId "abc" gives ".../v1/abc/agents".
        val agentsUrl = String.format(agentsUrl, datastore.beaconId)
        return uiApiService.agents(agentsUrl).awaitResult().getOrThrow().items
    }
}
