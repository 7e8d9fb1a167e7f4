/*
 * A process-wide buffer shared by every caller through the object singleton. Both methods lock on
 * the list, so a take never splits an add.
 */
package com.melvinia.beacon.data.analytics.tracking

import com.melvinia.beacon.internal.model.TimelineEvent

/**
 * What the customer did in the beacon (articles read, searches), kept until it goes with their
 * next conversation.
 */
internal object AnalyticsTracker {
    private val events = mutableListOf<TimelineEvent>()

    fun track(event: TimelineEvent) {
        synchronized(events) { events.add(event) }
    }

    /**
     * The events tracked so far; they are not kept after this.
     */
    fun takeEvents(): List<TimelineEvent> = synchronized(events) {
        // The copy and the clear happen under one lock, so a concurrent event lands in either this
        // result or the next one.
        events.toList().also { events.clear() }
    }
}
