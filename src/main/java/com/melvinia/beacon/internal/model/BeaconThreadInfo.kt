/*
 * The conversation id and start timestamp that BeaconConversationUI carries.
 */
package com.melvinia.beacon.internal.model

data class BeaconThreadInfo(val conversationId: String, val startedTimestamp: String)
