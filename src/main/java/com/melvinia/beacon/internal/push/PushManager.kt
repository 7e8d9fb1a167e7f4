/*
 * CreateConversationUseCase calls this after creating a conversation, and only when a non-blank
 * push token is stored.
 */
package com.melvinia.beacon.internal.push

/**
 * Subscribes this device to a conversation's push notifications, registering its push token first
 * when needed.
 */
internal interface PushManager {
    suspend fun subscribeToConversation(id: String)
}
