/*
 * One constant per screen reducer, plus ATTACHMENT_REDUCER. Its declaration order differs from
 * BeaconQualifierKey's, so the ordinals of the two enums do not line up.
 */
package com.melvinia.beacon.di

/**
 * Koin names of the screens' reducers (and of the attachment dispatcher).
 */
enum class ReducerKey {
    ARTICLE_REDUCER,
    CONFIG_REDUCER,
    SUGGESTIONS_REDUCER,
    SEARCH_REDUCER,
    COMPOSE_REPLY_REDUCER,
    SEND_MESSAGE_REDUCER,
    CONVERSATIONS_REDUCER,
    CONVERSATION_REDUCER,
    ATTACHMENT_REDUCER
}
