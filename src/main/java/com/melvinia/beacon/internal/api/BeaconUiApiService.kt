/*
 * Declares the Retrofit HTTP interface for a beacon's conversations, threads, attachments,
 * contact-form fields, chat token, customer identification and push subscriptions, along with a
 * factory that builds it. Each method returns an unexecuted Call, which the caller must execute or
 * enqueue before any request is sent. Relative paths resolve against the factory's base URL, with
 * the beacon id filling the first segment, while agents and beacon take a whole URL instead. Moshi
 * converts the typed bodies and responses. Methods returning Call<Void> discard the response body,
 * and those returning ResponseBody hand back the raw bytes.
 */
package com.melvinia.beacon.internal.api

import com.melvinia.beacon.internal.core.model.BeaconConfig
import com.melvinia.beacon.internal.core.model.BeaconPushDevice
import com.melvinia.beacon.internal.core.model.BeaconPushToken
import com.melvinia.beacon.internal.model.BeaconAgentsApi
import com.melvinia.beacon.internal.model.BeaconConversation
import com.melvinia.beacon.internal.model.BeaconConversationBody
import com.melvinia.beacon.internal.model.BeaconConversationReplyBody
import com.melvinia.beacon.internal.model.BeaconConversationThreadsApi
import com.melvinia.beacon.internal.model.BeaconConversationsApi
import com.melvinia.beacon.internal.model.BeaconConversationsCountApi
import com.melvinia.beacon.internal.model.BeaconCustomFieldApi
import com.melvinia.beacon.internal.model.BeaconCustomerBody
import com.melvinia.beacon.internal.model.BeaconCustomerStatusApi
import com.melvinia.beacon.internal.model.TokenApi
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Keeps Kotlin from emitting wildcard generic types in the method signatures, so Retrofit's
 * reflection sees plain parameter and return types.
 */
@JvmSuppressWildcards
interface BeaconUiApiService {

    /**
     * Authenticated calls take the Authorization header value and the beacon id for the path.
     * Callers supply both separately.
     */
    @POST("{beaconId}/conversations")
    fun createConversation(
            @Header("Authorization") authorization: String,
            @Path("beaconId") beaconId: String,
            @Body conversationBodyDto: BeaconConversationBody
    ): Call<Void>

    /**
     * The part has no name in its annotation, so the MultipartBody.Part must carry its own
     * Content-Disposition with the form field name and filename.
     */
    @Multipart
    @POST("{beaconId}/attachments")
    fun uploadAttachment(
            @Header("Authorization") authorization: String,
            @Path("beaconId") beaconId: String,
            @Part file: MultipartBody.Part
    ): Call<ResponseBody>

    /**
     * Threads are paged, so callers request each page number in turn. Retrofit encodes the page as
     * a query string value.
     */
    @GET("{beaconId}/conversations/{conversationId}/threads")
    fun conversationThreads(
            @Header("Authorization") authorization: String,
            @Path("beaconId") beaconId: String,
            @Path("conversationId") conversationId: String,
            @Query("page") page: Int
    ): Call<BeaconConversationThreadsApi>

    /**
     * Unlike the other beacon-scoped calls, this one sends no Authorization header of its own. Any
     * credentials must come from the OkHttpClient.
     */
    @GET("{beaconId}/fields/contact-form")
    fun customFields(@Path("beaconId") beaconId: String): Call<BeaconCustomFieldApi>

    @GET
    fun agents(@Url url: String): Call<BeaconAgentsApi>

    @GET
    fun beacon(@Url url: String): Call<BeaconConfig>

    /**
     * The attachment id fills the {attachmentId} segment. Retrofit URL-encodes path
     * values, so a "/" inside it becomes %2F rather than an extra segment.
     */
    @GET("{beaconId}/attachments/{attachmentId}")
    fun downloadAttachment(
            @Header("Authorization") authorization: String,
            @Path("beaconId") beaconId: String,
            @Path("attachmentId") attachmentId: String
    ): Call<ResponseBody>

    /**
     * The conversation id is URL-encoded just like the attachment id, so each value stays within
     * its own segment.
     */
    @GET("{beaconId}/conversations/{conversationId}/attachments/{attachmentId}")
    fun downloadThreadAttachment(
            @Header("Authorization") authorization: String,
            @Path("beaconId") beaconId: String,
            @Path("conversationId") conversationId: String,
            @Path("attachmentId") attachmentId: String
    ): Call<ResponseBody>

    @DELETE("{beaconId}/attachments/{attachmentId}")
    fun deleteAttachment(
            @Header("Authorization") authorization: String,
            @Path("beaconId") beaconId: String,
            @Path("attachmentId") attachmentId: String
    ): Call<ResponseBody>

    /**
     * Retrofit URL-encodes deviceId and name as query values, so spaces or "&" in a name do not
     * split the query.
     */
    @GET("{beaconId}/chat/token")
    fun chatToken(
            @Header("Authorization") authorization: String,
            @Path("beaconId") beaconId: String,
            @Query("deviceId") deviceId: String,
            @Query("name") name: String
    ): Call<TokenApi>

    @PUT("{beaconId}/customers")
    fun identifyCustomer(@Header("Authorization") authorization: String,
                         @Path("beaconId") beaconId: String,
                         @Body customerDto: BeaconCustomerBody
    ): Call<BeaconCustomerStatusApi>

    /**
     * The Kotlin parameter is called appId, but the annotation value "vendorId" decides which
     * placeholder it fills.
     */
    @PUT("{beaconId}/mobile-apps/{vendorId}/push-tokens/{deviceId}")
    fun registerPushToken(
        @Header("Authorization") authorization: String,
        @Path("beaconId") beaconId: String,
        @Path("vendorId") appId: String,
        @Path("deviceId") deviceId: String,
        @Body pushTokenBody: BeaconPushToken
    ): Call<ResponseBody>

    /**
     * The BeaconPushDevice body is serialised by Moshi and PUT to the conversation's
     * mobile-subscriber path.
     */
    @PUT("{beaconId}/conversations/{conversationId}/mobile-subscriber")
    fun subscribeToConversation(
        @Header("Authorization") authorization: String,
        @Path("beaconId") beaconId: String,
        @Path("conversationId") conversationId: String,
        @Body data: BeaconPushDevice
    ): Call<ResponseBody>

    /**
     * Conversations are paged in the same way as threads, with one page per call.
     */
    @GET("{beaconId}/conversations")
    fun conversations(
            @Header("Authorization") authorization: String,
            @Path("beaconId") beaconId: String,
            @Query("page") page: Int
    ): Call<BeaconConversationsApi>

    @GET("{beaconId}/conversations/{conversationId}")
    fun conversation(
            @Header("Authorization") authorization: String,
            @Path("beaconId") beaconId: String,
            @Path("conversationId") conversationId: String
    ): Call<BeaconConversation>

    @GET("{beaconId}/conversations/count")
    fun conversationsCount(
            @Header("Authorization") authorization: String,
            @Path("beaconId") beaconId: String
    ): Call<BeaconConversationsCountApi>

    /**
     * The reply body is serialised by Moshi, and the Void result means only the HTTP status
     * matters to callers.
     */
    @POST("{beaconId}/conversations/{conversationId}/reply")
    fun sendReply(
            @Header("Authorization") authorization: String,
            @Path("beaconId") beaconId: String,
            @Path("conversationId") conversationId: String,
            @Body dataReplyDto: BeaconConversationReplyBody
    ): Call<Void>

    /**
     * Because the companion object is named Factory, Java callers write
     * BeaconUiApiService.Factory.create(...).
     */
    companion object Factory {

        // The base URL must end in "/" so that the relative paths append after its last segment. A
        // path starting with "/" would replace that segment.
        private var baseUrl: String = "https://api.example/v1/"

        // Every call builds a new Retrofit instance and proxy, and nothing is cached here.
        // Interceptors, timeouts and auth come from the supplied client.
        fun create(okHttpClient: OkHttpClient): BeaconUiApiService {
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(MoshiConverterFactory.create())
                .build()
                .create(BeaconUiApiService::class.java)

        }
    }
}
