/*
 * Validates the email typed into the prompt, saves a valid one and loads the conversations list
 * with it.
 */
package com.melvinia.beacon.internal.domain.conversations.data

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.extensions.isValidForEmail
import com.melvinia.beacon.internal.store.ConversationsViewState

/**
 * Keeps the email a visitor gives in the prompt and then lists their conversations; a missing
 * email is Error, an invalid one Refreshing (the prompt shows each).
 */
internal class ConversationRepository(
    private val datastore: BeaconDatastore,
    private val store: ConversationStore
) {
    suspend fun setEmail(email: String): ConversationsViewState = when {
        email.isBlank() -> ConversationsViewState.Error
        !email.isValidForEmail() -> ConversationsViewState.Refreshing
        else -> {
            // The email is saved before loading, because loadConversations returns the prompt
            // state (Empty) for a visitor whose email is still empty. A blank or invalid email is
            // never saved.
            datastore.email = email
            store.loadConversations()
        }
    }
}
