/*
 * Two kinds of timeline event, and their conversion into string maps for BeaconConversationBody's
 * timelineEvents.
 */
package com.melvinia.beacon.internal.model

/**
 * What the customer did before writing (articles read, searches), sent with a new conversation.
 */
sealed class TimelineEvent {
    data class ArticleViewed(val title: String) : TimelineEvent()
    data class Search(val query: String) : TimelineEvent()

    companion object {
        /** Each event as the API takes it, e.g. {"type": "search", "query": "refund"}. */
        fun convertTimelineEventListForApi(events: List<TimelineEvent>): List<Map<String, String>> =
            events.map {
                // The when covers every kind of the sealed class, so a new event kind will not
                // compile until it gets a mapping. The result has one map per event, in the
                // input's order.
                when (it) {
                    is ArticleViewed -> mapOf("type" to "article-viewed", "title" to it.title)
                    is Search -> mapOf("type" to "search", "query" to it.query)
                }
            }
    }
}
