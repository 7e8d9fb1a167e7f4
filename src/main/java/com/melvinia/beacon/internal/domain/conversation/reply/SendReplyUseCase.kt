/*
 * Sends a conversation reply and turns the outcome into a view state. Attachments are uploaded
 * first and their results go out with the message. After the send, the draft is cleared, the
 * customer is identified if that is still pending, and a push subscription is made when a token is
 * stored.
 */
package com.melvinia.beacon.internal.domain.conversation.reply

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.api.ApiClient
import com.melvinia.beacon.internal.core.data.BeaconDraftsProvider
import com.melvinia.beacon.internal.model.BeaconCustomerStatus
import com.melvinia.beacon.internal.push.PushManager
import com.melvinia.beacon.internal.store.ComposeState
import com.melvinia.beacon.internal.store.PendingAttachment
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.message.attachment.AttachmentUploader

internal class SendReplyUseCase constructor(
    private val apiClient: ApiClient,
    private val attachmentUploaderUseCase: AttachmentUploader,
    private val datastore: BeaconDatastore,
    private val draftsProvider: BeaconDraftsProvider,
    private val pushManager: PushManager
) {

  suspend fun sendReply(
      conversationId: String,
      message: String,
      attachments: List<PendingAttachment>
  ): ViewState {
    // Upload, send, draft reset, identification and subscription are all inside the catch, so a
    // failure after a successful send still returns an error state.
    return try {
      val messageAttachments = attachmentUploaderUseCase.uploadAttachments(attachments)
      apiClient.sendReply(conversationId, message, messageAttachments)
      draftsProvider.resetConversationDraft(conversationId)
      identifyCustomerIfNeeded()

      if (datastore.pushToken.isNotBlank()) {
        pushManager.subscribeToConversation(conversationId)
      }

      ComposeState.SentState.instance
    } catch (throwable: Throwable) {
      ComposeState.ErrorState(throwable)
    }
  }

  suspend fun identifyCustomerIfNeeded() {
    if (datastore.shouldIdentifyCustomer) {
      val beaconUser = datastore.beaconUser
      val createdCustomerStatus = apiClient.identifyCustomer(beaconUser)
      // Any status other than NOT_CREATED clears the flag, while NOT_CREATED keeps it set so the
      // next reply tries identification again.
      val wasCustomerCreated = createdCustomerStatus != BeaconCustomerStatus.NOT_CREATED
      datastore.shouldIdentifyCustomer = !wasCustomerCreated
    }
  }

}
