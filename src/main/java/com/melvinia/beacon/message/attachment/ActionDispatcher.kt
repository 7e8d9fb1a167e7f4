/*
 * Turns attachment store actions into reducer calls: a selected attachment is reduced straight to
 * a download request, while a download action starts the transfer and sends its progress back
 * through the same reducer using a ReducerCallback.
 */
package com.melvinia.beacon.message.attachment

import com.melvinia.beacon.internal.store.AttachmentAction
import com.melvinia.beacon.internal.store.AttachmentAction.DownloadThreadAttachment
import com.melvinia.beacon.internal.store.AttachmentStoreAction.AttachmentSelected
import com.melvinia.beacon.internal.store.AttachmentStoreAction.DownloadAttachment
import com.melvinia.beacon.internal.store.StoreAction

internal class ActionDispatcher(
    private val service: AttachmentService
) {
    fun dispatch(
        action: StoreAction,
        reducer: (AttachmentAction, filename: String) -> Unit
    ) {
        // Other StoreAction types match no branch and are ignored, because this when is a
        // statement and need not be exhaustive.
        when (action) {
            is AttachmentSelected -> with(action) {
                reducer(
                    DownloadThreadAttachment(conversationId, attachment),
                    attachment.filename
                )
            }
            is DownloadAttachment -> with(action) {
                service.download(
                    downloadFile,
                    conversationId,
                    attachment,
                    ReducerCallback(reducer, this)
                )
            }
        }
    }
}
