package com.melvinia.beacon.internal.core.model

/**
 * A push message about a conversation; title and body are HTML.
 */
data class BeaconNotification(val conversationId: String, val title: String, val body: String)
