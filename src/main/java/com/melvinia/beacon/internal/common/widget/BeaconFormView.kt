/*
 * Inflates the form's fields and keeps them in step with the contact form state. bind fills the
 * text and attaches change watchers once, then on every call updates visibility, editability,
 * custom fields and attachments. showValidation marks required fields. formData reads everything
 * back into a ConversationDraft.
 */
package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.melvinia.beacon.internal.common.widget.customfields.BeaconFormCustomFieldsView
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.extensions.afterTextChanged
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.internal.store.ContactFormState
import com.melvinia.beacon.internal.store.ConversationDraft
import com.melvinia.beacon.internal.store.FormValidation
import com.melvinia.beacon.internal.store.PendingAttachment
import com.melvinia.beacon.ui.R

/**
 * The contact form's fields: name, email, subject, message, the beacon's custom fields and the
 * picked attachments. The first bind fills the fields from the form it starts from.
 */
internal class BeaconFormView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val name: EditText
    private val email: EditText
    private val subject: EditText
    private val message: EditText
    private val customFields: BeaconFormCustomFieldsView
    private val attachmentsView: BeaconAttachmentsView
    /**
     * Guards the one-time setup in bind; it is never reset, so one view instance is filled from
     * state.initial only once.
     */
    private var bound = false

    init {
        View.inflate(context, R.layout.hs_beacon_view_form, this)
        name = findViewById(R.id.beacon_form_name)
        email = findViewById(R.id.beacon_form_email)
        subject = findViewById(R.id.beacon_form_subject)
        message = findViewById(R.id.beacon_form_message)
        customFields = findViewById(R.id.beacon_form_custom_fields)
        attachmentsView = findViewById(R.id.beacon_form_attachments)
    }

    fun bind(
        state: ContactFormState.LoadedState,
        onAttachmentClick: (PendingAttachment) -> Unit,
        onAttachmentRemoveClick: (String) -> Unit,
        onEmailChanged: () -> Unit,
        onMessageChanged: () -> Unit,
        onNameChanged: () -> Unit,
        onSubjectChanged: () -> Unit,
        onCustomFieldChanged: (BeaconCustomField, BeaconCustomFieldValue) -> Unit,
        allowEditName: Boolean,
        allowEditEmail: Boolean
    ) {
        // Text is set and watchers are added only on the first bind. Later binds come from state
        // updates, and setting the text again would overwrite what the user has typed since.
        if (!bound) {
            bound = true
            name.setText(state.initial.name)
            subject.setText(state.initial.subject)
            message.setText(state.initial.message)
            name.afterTextChanged { onNameChanged() }
            email.afterTextChanged { onEmailChanged() }
            subject.afterTextChanged { onSubjectChanged() }
            message.afterTextChanged { onMessageChanged() }
        }
        // These follow the state on every bind, so options that change after the first bind still
        // apply.
        name.visibility = if (state.contactFormOptions.showName) View.VISIBLE else View.GONE
        subject.visibility = if (state.contactFormOptions.showSubject) View.VISIBLE else View.GONE
        name.isEnabled = allowEditName
        email.isEnabled = allowEditEmail
        customFields.bindState(state, onCustomFieldChanged)
        state.attachments.values.forEach {
            attachmentsView.render(it, onAttachmentClick, onAttachmentRemoveClick)
        }
    }

    fun inputView(): View = message

    fun showValidation(validation: FormValidation) {
        val required = context.getString(R.string.hs_beacon_field_required)
        // A null error clears a field's earlier mark, so after each call only the fields failing
        // this validation show the required message.
        name.error = if (validation.nameError) required else null
        email.error = if (validation.emailError) required else null
        subject.error = if (validation.subjectError) required else null
        message.error = if (validation.messageError) required else null
    }

    fun attachments(): List<PendingAttachment> = attachmentsView.getAttachments()

    /**
     * Reads the fields as they stand now. Attachments go in as their original URIs, in the order
     * the attachments view returns them.
     */
    fun formData() = ConversationDraft(
        email = email.text.toString(),
        message = message.text.toString(),
        name = name.text.toString(),
        subject = subject.text.toString(),
        customerId = "",
        customFields = customFields.collectFieldValues(),
        attachments = attachments().map { it.originalUri }
    )
}
