/*
 * Before subscribing to a conversation's pushes, registers the stored push token with the API if
 * that has not happened yet. A datastore flag records a successful registration, so later calls
 * skip that step. Every failure is logged and kept inside subscribeToConversation, so callers see
 * no exception.
 */
package com.melvinia.beacon.internal.push

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.api.ApiClient
import retrofit2.HttpException
import timber.log.Timber

internal class PushTokenRegistrar(
    private val apiClient: ApiClient,
    private val datastore: BeaconDatastore
) : PushManager {
    override suspend fun subscribeToConversation(id: String) {
        try {
            // Registration needs a logged-in user and a known token, and runs only while the
            // registered flag is still false.
            if (datastore.isLoggedIn && datastore.pushToken.isNotEmpty() && !datastore.pushTokenRegistered) {
                registerPushToken()
            }
            // The flag is checked again because registerPushToken sets it only on success. A blank
            // id skips the subscribe call.
            if (datastore.pushTokenRegistered && id.isNotBlank()) {
                val result = apiClient.subscribeToConversation(id)
                if (!result) Timber.w("Warning, could not be subscribed for push notifications")
            }
        } catch (e: Exception) {
            // This also catches the exception that registerPushToken rethrows, so a failed
            // registration skips the subscription and is only logged.
            Timber.e(e, "Error subscribing: ${e.message}. There will be no push notifications for this convo " + id)
        }
    }

    @Throws
    private suspend fun registerPushToken() {
        val token = datastore.pushToken
        try {
            // A false result leaves the flag unset, so the next subscribeToConversation call tries
            // registering again.
            val result = apiClient.registerPushToken(token)
            if (!result) Timber.w("Push Token registration failed. Is your App ID registered with Help Scout?")
            else datastore.pushTokenRegistered = true
        } catch (e: Throwable) {
            if (e is HttpException) {
                when (e.code()) {
                    401 -> Timber.w("Push Token registration failed with Auth Error. Is the user Logged in to the Beacon")
                    404 -> Timber.w("Push Token registration failed with Missing Error. Has a convo been created for this user? if not the user's record may not be saved.")
                    else -> Timber.e(e, "Http Error when registering the Push Token")
                }
            } else {
                Timber.e(e, "Error when registering the Push Token")
            }
            // The exception is rethrown after logging so the caller does not go on to subscribe
            // with an unregistered token.
            throw e
        }
    }
}
