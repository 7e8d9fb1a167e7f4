/*
 * Creates a conversation from the submitted draft, its custom field values and the tracked events,
 * then subscribes the device to that conversation's push notifications. Success returns the form
 * to its initial state.
 */
package com.melvinia.beacon.internal.domain.message

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.data.analytics.tracking.AnalyticsTracker
import com.melvinia.beacon.internal.api.ApiClient
import com.melvinia.beacon.internal.push.PushManager
import com.melvinia.beacon.internal.store.ContactFormState
import com.melvinia.beacon.internal.store.FormAction

/**
 * Sends the contact form as a new conversation, with what the customer did in the beacon, and
 * subscribes the device to its replies when it has a push token. Failures are thrown.
 */
internal class CreateConversationUseCase(
    private val apiClient: ApiClient,
    private val datastore: BeaconDatastore,
    private val tracker: AnalyticsTracker,
    private val pushManager: PushManager
) {
    suspend operator fun invoke(action: FormAction.Submit): ContactFormState {
        val draft = action.draft
        // The custom field values go as a list in the map's iteration order. The returned id is
        // what the push subscription needs.
        val conversationId = apiClient.createConversation(draft, draft.customFields.values.toList(), tracker.takeEvents())
        // Without a push token the subscription is skipped. A failed subscription still throws,
        // after the conversation has already been created.
        if (datastore.pushToken.isNotBlank()) {
            pushManager.subscribeToConversation(conversationId)
        }
        return ContactFormState.Initial
    }
}
