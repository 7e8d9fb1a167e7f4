/*
 * Orders conversation threads newest first by comparing their createdAt strings in reverse.
 */
package com.melvinia.beacon.internal.domain.conversation

import com.melvinia.beacon.internal.model.BeaconConversationThread

/**
 * Newest thread first, as the API pages them (createdAt is an ISO-8601 instant).
 */
internal class ThreadComparator : Comparator<BeaconConversationThread> {
    /**
     * Compares the timestamps as text, which orders the instants correctly while both use the same
     * ISO-8601 form. Putting second before first makes the later one sort first.
     */
    override fun compare(first: BeaconConversationThread, second: BeaconConversationThread) =
        second.createdAt.compareTo(first.createdAt)
}
