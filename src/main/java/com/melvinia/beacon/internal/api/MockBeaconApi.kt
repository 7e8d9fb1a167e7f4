/*
 * Stands in for the network-backed ApiClient by returning fixed data. Most methods suspend for 1.5
 * s and then return a constant ID, true, a fixed status, or a model object that Moshi parses from
 * a JSON string in the companion object. Arguments are not read, so the same call always gets the
 * same answer. The only state is one immutable Moshi instance, so calls need no set order. Each
 * fetch builds new objects from its string, so changes a caller makes to one result do not show up
 * in later results.
 */
package com.melvinia.beacon.internal.api

import com.melvinia.beacon.internal.core.model.BeaconArticle
import com.melvinia.beacon.internal.core.model.BeaconArticleSearchApi
import com.melvinia.beacon.internal.core.model.BeaconArticleSuggestion
import com.melvinia.beacon.internal.core.model.BeaconArticlesSuggestionsApi
import com.melvinia.beacon.internal.core.model.BeaconConfig
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.model.BeaconAgent
import com.melvinia.beacon.internal.model.BeaconAgentsApi
import com.melvinia.beacon.internal.model.BeaconConversation
import com.melvinia.beacon.internal.model.BeaconConversationThreadsApi
import com.melvinia.beacon.internal.model.BeaconConversationsApi
import com.melvinia.beacon.internal.model.BeaconConversationsCountApi
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.internal.model.BeaconCustomFieldApi
import com.melvinia.beacon.internal.model.BeaconCustomerStatus
import com.melvinia.beacon.internal.model.TimelineEvent
import com.melvinia.beacon.internal.store.ConversationDraft
import com.melvinia.beacon.internal.store.PendingAttachment
import com.melvinia.beacon.model.BeaconUser
import com.squareup.moshi.Moshi
import kotlinx.coroutines.delay
import okhttp3.MultipartBody

// Returns canned responses, each after a 1.5 s delay
class MockBeaconApi : ApiClient {

    /**
     * Built with no extra adapters and shared by every fetch method. Moshi caches the adapter for
     * each requested type, so the repeated adapter() calls below reuse work after the first
     * lookup.
     */
    private val moshi = Moshi.Builder().build()

    /**
     * The draft, custom fields and timeline events are not read. Every call returns the same ID,
     * so two different drafts submitted in a row both get "MOCK_CONVO_ID" back.
     */
    override suspend fun createConversation(
        draft: ConversationDraft,
        customFields: List<BeaconCustomFieldValue>,
        events: List<TimelineEvent>
    ): String {
        // delay suspends the coroutine without blocking its thread. It is cancellable: if the
        // calling scope is cancelled during the 1.5 s, a CancellationException is thrown here and
        // the constant is never returned.
        delay(1500)
        return "MOCK_CONVO_ID"
    }

    /**
     * Not part of the ApiClient overrides. It reports success after the delay and records nothing,
     * so a later fetchConversations call shows no change.
     */
    suspend fun markConversationRead(conversationId: String): Boolean {
        delay(1500)
        return true
    }

    /**
     * Also outside the interface; it reports success without removing anything, so later fetches
     * still return the same conversation list.
     */
    suspend fun archiveConversation(conversationId: String): Boolean {
        delay(1500)
        return true
    }

    /**
     * Always reports UPDATED, whatever the user's fields are, so code that branches on other
     * BeaconCustomerStatus values is never reached through this mock.
     */
    override suspend fun identifyCustomer(user: BeaconUser): BeaconCustomerStatus {
        delay(1500)
        return BeaconCustomerStatus.UPDATED
    }

    /**
     * The multipart part is never read or sent. Every upload returns the same ID, so three
     * attachments uploaded for one reply all come back as "MOCK_ATTACHMENT_ID".
     */
    override suspend fun uploadAttachment(attachment: PendingAttachment, part: MultipartBody.Part): String {
        delay(1500)
        return "MOCK_ATTACHMENT_ID"
    }

    /**
     * Not a suspend function, and it returns at once. The callback is never invoked, so a caller
     * waiting on it gets neither a success nor a failure signal.
     */
    override fun downloadAttachment(
        conversationId: String,
        attachmentId: String,
        callback: DownloadCallback
    ) {
        // The mock has nothing to download
    }

    /**
     * Parsing runs before the delay here, so malformed mock JSON throws at once. In fetchConfig,
     * fetchAgents and fetchCustomFields the delay comes first, and the same error surfaces only after
     * 1.5 s.
     */
    override suspend fun fetchSuggestions(): List<BeaconArticleSuggestion> {
        // Adapters come from the shared Moshi instance; the class given decides which fields of
        // the JSON are mapped.
        val adapter = moshi.adapter(BeaconArticlesSuggestionsApi::class.java)
        // fromJson throws on JSON that does not fit the model, and returns null only when the text
        // is a JSON null.
        val api = adapter.fromJson(mockArticleSuggestionsJson)
        delay(1500)
        // If parsing gave null or items is null, the !! throws a NullPointerException after the
        // delay. Otherwise the list holds five entries in JSON order: three with type "article"
        // and two with type "link", whose suggestion objects have different fields.
        return api?.items!!
    }

    /**
     * The query and page are ignored. The result always reports page 1 of 4 with a count of 75,
     * yet it holds two items. A caller that loops while page < pages would ask for pages 2 to 4
     * and get the same two items each time.
     */
    override suspend fun searchArticles(query: String, page: Int): BeaconArticleSearchApi {
        val adapter = moshi.adapter(BeaconArticleSearchApi::class.java)
        val search = adapter.fromJson(mockArticleSearchJson)
        delay(1500)
        return search!!
    }

    /**
     * The articleId is not used. Every ID resolves to the same article, which lists two related
     * entries.
     */
    override suspend fun fetchArticle(articleId: String): BeaconArticle {
        val adapter = moshi.adapter(BeaconArticle::class.java)
        val article = adapter.fromJson(mockArticleJson)
        delay(1500)
        return article!!
    }

    override suspend fun fetchConfig(): BeaconConfig {
        delay(1500)
        // The adapter is looked up and used in one expression. A null parse result throws from the
        // !! here.
        return moshi.adapter(BeaconConfig::class.java).fromJson(mockBeaconConfigJson)!!
    }

    /**
     * Parses five agents and returns them in JSON order; !! throws if the wrapper or its items
     * list is null.
     */
    override suspend fun fetchAgents(): List<BeaconAgent> {
        delay(1500)
        val api = moshi.adapter(BeaconAgentsApi::class.java).fromJson(mockAgentsJson)
        return api?.items!!
    }

    /**
     * Returns two fields in JSON order: id 5, an optional single-line field with no options, then
     * id 2, a required dropdown. Option ids such as 5 may match field ids, because options are
     * nested under their field.
     */
    override suspend fun fetchCustomFields(): List<BeaconCustomField> {
        delay(1500)
        val api = moshi.adapter(BeaconCustomFieldApi::class.java).fromJson(mockCustomFieldsJson)
        return api?.items!!
    }

    /**
     * Gives 75, the same value the conversation list's paging block reports, so a badge count and
     * the list totals agree.
     */
    override suspend fun fetchConversationsCount(): Int {
        val adapter = moshi.adapter(BeaconConversationsCountApi::class.java)
        val count = adapter.fromJson(mockConversationsCountJson)
        delay(1500)
        // The !! on the parsed wrapper throws if the JSON text were a JSON null; the count field
        // itself is read as parsed.
        return count!!.count
    }

    /**
     * The page number is ignored. Two conversations come back, both with id 1234, under a paging
     * block of page 1 of 4 with 75 in total. They differ only in subject and thread previews.
     */
    override suspend fun fetchConversations(page: Int): BeaconConversationsApi {
        val adapter = moshi.adapter(BeaconConversationsApi::class.java)
        val conversations = adapter.fromJson(mockConversationsJson)
        delay(1500)
        return conversations!!
    }

    /**
     * Ignores conversationId. The object has id 1234, two participants and an embedded page of two
     * threads.
     */
    override suspend fun fetchConversation(conversationId: String): BeaconConversation {
        val adapter = moshi.adapter(BeaconConversation::class.java)
        val conversation = adapter.fromJson(mockConversationJson)
        delay(1500)
        return conversation!!
    }

    /**
     * Both the conversation ID and the page are ignored. Every page number returns the same three
     * messages with paging that reports page 3 of 4, page size 10 and 32 threads in total.
     */
    override suspend fun fetchConversationThreads(
        conversationId: String,
        page: Int
    ): BeaconConversationThreadsApi {
        val adapter = moshi.adapter(BeaconConversationThreadsApi::class.java)
        val threads = adapter.fromJson(mockThreadsJson)
        delay(1500)
        return threads!!
    }

    /**
     * Outside the ApiClient overrides. The feedback text and tags are discarded, and the bare
     * return just ends the function after the delay.
     */
    suspend fun sendFeedback(conversationId: String, feedback: String, tags: List<String>) {
        delay(1500)
        return
    }

    /**
     * Accepts every reply after the delay; the reply is not kept.
     */
    override suspend fun sendReply(conversationId: String, message: String, attachmentIds: List<String>?) {
        delay(1500)
    }

    /**
     * Reports a successful subscription but registers nothing, so no updates follow from it.
     */
    override suspend fun subscribeToConversation(conversationId: String): Boolean {
        delay(1500)
        return true
    }

    /**
     * The token is not stored or sent; true is returned after the delay.
     */
    override suspend fun registerPushToken(token: String): Boolean {
        delay(1500)
        return true
    }

    /**
     * Raw triple-quoted strings keep their indentation and line breaks, which the JSON reader
     * skips as whitespace. They process no escape sequences, and none contain a dollar sign that
     * Kotlin would treat as a template.
     */
    companion object {
        private val mockTokenJson = """
        {
            "token":"YOUR_TOKEN_HERE"
        }
        """

        /**
         * Config with docs and messaging both on, chat enabled, attachments allowed and custom
         * fields enabled in the contact form, plus two custom label texts.
         */
        private val mockBeaconConfigJson = """
        {
            "id": "beaconId",
            "name":"Beacon 1",
            "display": {
                "style":"iconAndText",
                "text":"text label",
                "textAlign":"left",
                "iconImage":"beacon",
                "color":"#32a8d9",
                "postiton":"right",
                "zIndex":1050,
                "showPoweredBy":true
            },
            "docsEnabled":true,
            "messagingEnabled": true,
            "messaging": {
                "expectedResponseTime": "hrs",
                "authType":"basic",
                "chatEnabled":true,
                "contactForm":{
                    "showName":false,
                    "showSubject":false,
                    "allowAttachments":true,
                    "customFieldsEnabled":true,
                    "showGetInTouch":true
                }
            },
            "labels": {
                "searchLabel":"What can we help you with?",
                "noResultsLabel":"Our own text for no results"
            }
         }
        """

        /**
         * The text field is an HTML document kept as one JSON string; the entity inside it passes
         * through parsing unchanged.
         */
        private val mockArticleJson = """
            {
                "id":"52b467e9e4b0a3b4e5ec644c",
                "name":"Manage multiple Docs sites",
                "text":"<html><body><p> You might want to create different Docs ss.&nbsp</p></body></html>",
                "related":[
                    {
                        "id":"524db929e4b0c2199a391f39",
                        "name":"Email commands ",
                        "url":"http://docs.acme.example/article/43-email-commands"
                    },
                    {
                        "id":"52b5b007e4b0a3b4e5ec64da",
                        "name":"How mailboxes work in Acme Desk",
                        "url":"http://docs.acme.example/article/231-mailboxes"
                    }
                ],
                "url":"http://docs.acme.example/article/229-multiple-docs-sites"
            }
        """

        /**
         * Kept on one line. Article suggestions carry id, name and url, while link suggestions
         * carry only url and text.
         */
        private val mockArticleSuggestionsJson = """
            {"items":[{"type":"article","suggestion":{"id":"54f0a3e8e4b086c0c096a1de","name":"Mock working with variables","url":"http://docs.sample.example/article/468-variables"}},{"type":"article","suggestion":{"id":"525552b4e4b0fc33a10a7ca1","name":"Forward from Outlook.com and Office365","url":"http://docs.sample.example/article/76-office-outlook-forwarding"}},{"type":"article","suggestion":{"id":"525216e7e4b00055e61de9d4","name":"Enable and respond to email notifications","url":"http://docs.sample.example/article/67-email-notifications"}},{"type":"link","suggestion":{"url":"http://www.acme.example","text":"Acme Desk"}},{"type":"link","suggestion":{"url":"http://bbc.co.uk","text":"BBC News"}}]}
        """

        /**
         * Two search hits whose ids match the related entries of the mock article, under paging
         * that claims 75 results.
         */
        private val mockArticleSearchJson = """
        {
           "items":[
              {
                 "id":"524db929e4b0c2199a391f39",
                 "name":"Mock Email commands ",
                 "preview":"Email commands allow you to update Acme Desk conversations via your email client...",
                 "url":"http://docs.acme.example/article/43-email-commands"
              },
              {
                 "id":"52b5b007e4b0a3b4e5ec64da",
                 "name":"Mock How mailboxes work in Acme Desk",
                 "preview":"A mailbox in Acme Desk is like any other inbox: it holds email. Your support team will work ...",
                 "url":"http://docs.acme.example/article/231-mailboxes"
              }
           ],
           "paging" : {
              "page" : 1,
              "pages" : 4,
              "pageSize" : 20,
              "count" : 75
           }
        }
        """

        /**
         * The trailing blank lines before the closing quotes are whitespace after the JSON object,
         * so parsing ignores them.
         */
        private val mockConversationsJson = """
        {
           "items":[
              {
                 "id":1234,
                 "threadCount": 5,
                 "subject":"Mock I need help!",
                 "firstThread": {
                    "preview": "I’d like a refund for this month’s subscription as your service has been consistenly crashing",
                    "createdAt": "2015-06-12T11:39:00Z",
                    "createdBy": {
                        "type": "customer",
                        "name": "Hal Hart",
                        "initials": "HH",
                        "image": "https://assets.acme.example/users/4.541.png"
                    }
                 },
                 "lastThread": {
                    "preview": "Mock Sorry About that, it looks like",
                    "createdAt": "2015-06-12T10:35:00Z",
                    "createdBy": {
                        "type": "user",
                        "name": "Dale Stone",
                        "initials": "DS",
                        "image": "https://assets.acme.example/users/4.541.png"
                    }
                 },
                 "participants": [
                    {
                      "name":"Dale Stone",
                      "initials":"DS",
                      "image":"https://cdn.acme.example/users/120359.49685.png"
                    },
                    {
                      "name":"Neil Foster",
                      "initials":"NF",
                      "image":"https://cdn.acme.example/users/120359.49685.png"
                    }
                 ]
              },
              {
                 "id":1234,
                 "threadCount": 5,
                 "subject":"I need help!",
                 "firstThread": {
                    "preview": "I need help adding a team member",
                    "createdAt": "2015-06-12T11:39:00Z",
                    "createdBy": {
                        "type": "customer",
                        "name": "Hal Hart",
                        "initials": "HH",
                        "image": "https://assets.acme.example/users/4.541.png"
                    }
                 },
                 "lastThread": {
                    "preview": "Sorry About that, it looks like",
                    "createdAt": "2015-06-12T10:35:00Z",
                    "createdBy": {
                        "type": "user",
                        "name": "Dale Stone",
                        "initials": "DS",
                        "image": "https://assets.acme.example/users/4.541.png"
                    }
                 },
                 "participants": [
                    {
                      "name":"Dale Stone",
                      "initials":"DS",
                      "image":"https://cdn.acme.example/users/120359.49685.png"
                    },
                    {
                      "name":"Neil Foster",
                      "initials":"NF",
                      "image":"https://cdn.acme.example/users/120359.49685.png"
                    }
                 ]
              }
           ],
           "paging" : {
              "page" : 1,
              "pages" : 4,
              "pageSize" : 20,
              "count" : 75
           }
        }


            """

        /**
         * All three threads are customer messages created by type "self", each with an empty
         * attachments array.
         */
        private val mockThreadsJson = """
           {
            "items": [{
                "id": 1637063678,
                "createdAt": "2018-06-08T09:19:16.000Z",
                "body": "Best",
                "type": "message",
                "customerViewed": false,
                "preview": "Best",
                "createdBy": {
                    "type": "self",
                    "name": "Sam",
                    "initials": "S",
                    "image": "https://cdn.acme.example/customer-avatar/07.png"
                },
                "attachments": []
            }, {
                "id": 1637059200,
                "createdAt": "2018-06-08T09:16:11.000Z",
                "body": "Test",
                "type": "message",
                "customerViewed": false,
                "preview": "Test",
                "createdBy": {
                    "type": "self",
                    "name": "Sam",
                    "initials": "S",
                    "image": "https://cdn.acme.example/customer-avatar/07.png"
                },
                "attachments": []
            }, {
                "id": 1637034514,
                "createdAt": "2018-06-08T08:59:46.000Z",
                "body": "This is a ALLL my message",
                "type": "message",
                "customerViewed": false,
                "preview": "This is a ALLL my message",
                "createdBy": {
                    "type": "self",
                    "name": "Sam",
                    "initials": "S",
                    "image": "https://cdn.acme.example/customer-avatar/07.png"
                },
                "attachments": []
            }],
            "paging": {
                "page": 3,
                "pages": 4,
                "pageSize": 10,
                "count": 32
            }
        }
        """

        /**
         * The thread list is nested under "threads" with its own paging block, and each thread
         * carries a one-element "uploadAttachmentStates" array.
         */
        private val mockConversationJson = """
        {
          "id":1234,
          "subject":"I need help!",
          "participants": [
            {
              "name":"Dale Stone",
              "initials":"DS",
              "image":"https://cdn2.acme.example/users/1.1.jpg"
            },
            {
              "name":"Neil Foster",
              "initials":"NF",
              "image":"https://cdn2.acme.example/users/1.2.jpg"
            }
           ],
           "threads": {
               "items":[
                {
                   "id":1234,
                   "createdAt": "2016-09-20T13:25:06Z",
                   "body": "Hello can you help me please ...",
                   "createdBy": {
                      "type": "user",
                      "name": "Dale Stone",
                      "initials": "DS",
                      "image": "https://assets.acme.example/users/4.541.png"
                    },
                    "uploadAttachmentStates" : [ {
                      "id" : 1,
                      "createdAt" : "2015-06-12T11:39:00Z",
                      "mimeType" : "mime type",
                      "filename" : "file.jpg"
                    }]
                },
                {
                   "id":1235,
                   "createdAt": "2016-09-20T13:25:06Z",
                   "body": "Of course sir, what do you need?",
                   "createdBy": {
                      "type": "user",
                      "name": "Dora Grant",
                      "initials": "DG",
                      "image": "https://cdn.acme.example/users/120359.49685.png"
                    },
                    "uploadAttachmentStates" : [ {
                      "id" : 1,
                      "createdAt" : "2015-06-12T11:39:00Z",
                      "mimeType" : "mime type",
                      "filename" : "file.jpg"
                    }]
                }
             ],
             "paging" : {
                "page" : 1,
                "pages" : 4,
                "pageSize" : 20,
                "count" : 75
             }
          }
        }
        """

        /**
         * Five agents, each given as name, initials and image URL.
         */
        private val mockAgentsJson = """
        {
            "items": [
                {
                    "name": "Alice Ford",
                    "initials": "AF",
                    "image": "https://assets.acme.example/users/4338.494.jpg"
                },
                {
                    "name": "Bill Shaw",
                    "initials": "BS",
                    "image": "https://assets.acme.example/users/4359.536.jpg"
                },
                {
                    "name": "Buddy Tester",
                    "initials": "BT",
                    "image": "https://assets.acme.example/users/4351.538.jpg"
                },
                {
                    "name": "Cleo Irving",
                    "initials": "CI",
                    "image": "https://1.gravatar.com/avatar/00000000000000000000000000000000"
                },
                {
                    "name": "Carl Burke",
                    "initials": "CB",
                    "image": "https://assets.acme.example/users/4351.538.jpg"
                }
            ]
        }
        """

        /**
         * The required flag and the type string ("singleline" or "dropdown") are read from each
         * item by the custom field model.
         */
        private val mockCustomFieldsJson = """
        {
            "items": [{
              "id":5,
              "required":false,
              "type":"singleline",
              "name":"Trello Card",
              "options":[]
           },
           {
              "id":2,
              "required":true,
              "type":"dropdown",
              "name":"Favorite Color",
              "options":[
                 {
                    "id":1,
                    "label":"red"
                 },
                 {
                    "id":5,
                    "label":"blue"
                 }
              ]
           }
        ]
        }
            """

        /**
         * Kept at 75 to match the paging counts in the conversations and search strings above.
         */
        private val mockConversationsCountJson = """
            {
                "count" : 75
            }
            """
    }
}
