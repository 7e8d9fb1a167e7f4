package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.model.BeaconCustomField

/**
 * A filled-in contact form on its way to become a conversation; attachments are set to the
 * uploaded attachments' ids before it is sent.
 */
data class ConversationDraft(
    val email: String,
    val message: String,
    val name: String,
    val subject: String,
    val customerId: String,
    val customFields: Map<BeaconCustomField, BeaconCustomFieldValue>,
    var attachments: List<String> = emptyList()
)
