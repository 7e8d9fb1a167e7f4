package com.melvinia.beacon.internal.model

/**
 * A conversation as its screen shows it; shouldShowReply is true while a reply draft is saved.
 */
data class BeaconConversationUI(
    val subject: String,
    val threadInfo: BeaconThreadInfo,
    val threadList: List<BeaconThreadUI>,
    val shouldShowReply: Boolean,
    val hasMoreThreads: Boolean
)
