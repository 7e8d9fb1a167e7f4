/*
 * Actions, validation and states of the contact form. The screen sends FormAction values as fields
 * change and on submit, and the reducer answers with ContactFormState, whose LoadedState holds a
 * FormValidation.
 */
package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.core.model.BeaconContactForm
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.model.BeaconAgent
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.model.PreFilledForm
import com.melvinia.beacon.model.emptyPreFilledForm

/**
 * The contact form's actions. FormOpened and ReplySent come back as the events ReplyScreenOpened
 * and ReplyScreenSent (the former opens the file picker).
 */
internal sealed class FormAction : StoreAction {
    object FormOpened : FormAction()
    object ReplySent : FormAction()
    object InitializeRequested : FormAction()
    object ReloadRequested : FormAction()
    data class Submit(val draft: ConversationDraft) : FormAction()
    data class NameChanged(val name: String) : FormAction()
    data class SubjectChanged(val subject: String) : FormAction()
    data class MessageChanged(val body: String) : FormAction()
    data class EmailChanged(val email: String) : FormAction()
    data class CustomFieldChanged(val field: BeaconCustomField, val value: BeaconCustomFieldValue) :
        FormAction()

    data class DraftUpdated(val form: PreFilledForm) : FormAction()
}

internal sealed class ListAction : StoreAction {
    data class EmailSubmitted(val email: String) : ListAction()
}

/**
 * Which fields of the contact form are in error; missingFields are the required custom fields left
 * empty.
 */
internal data class FormValidation(
    val nameError: Boolean,
    val subjectError: Boolean,
    val messageError: Boolean,
    val emailError: Boolean,
    val missingFields: List<BeaconCustomField>
) {
    /**
     * True only when no flag is set and no required field is missing; for example, nameError alone
     * makes it false.
     */
    val isValid: Boolean
        get() = !nameError && !subjectError && !messageError && !emailError && missingFields.isEmpty()
}

/**
 * All flags are false and nothing is missing, so its isValid is true.
 */
internal fun emptyValidation() = FormValidation(false, false, false, false, emptyList())

/**
 * LoadedState's customFieldValues defaults to a new mutable copy of initial's values, so edits to
 * it leave initial as it was. Its isValid field is stored beside validation rather than read from
 * it.
 */
internal sealed class ContactFormState : ViewState {
    /**
     * The form: agents, custom fields, the form's options, attachments by id, the form it
     * started from and the custom field values entered since.
     */
    data class LoadedState(
        val agents: List<BeaconAgent>,
        val customFields: List<BeaconCustomField>,
        val contactFormOptions: BeaconContactForm,
        val attachments: Map<String, AttachmentState>,
        val validation: FormValidation,
        val isValid: Boolean,
        val initial: PreFilledForm,
        val customFieldValues: MutableMap<Int, String> = initial.customFieldValues.toMutableMap()
    ) : ContactFormState()

    /**
     * The message was sent.
     */
    object Initial : ContactFormState()
    // Names the failed attachment by its id, the key used in LoadedState.attachments.
    data class UploadFailed(val attachmentId: String) : ContactFormState()
    class LoadFailed(error: Throwable) : ViewState.ConversationsLoaded(error)
    class SubmitFailed(error: Throwable) : ViewState.ConversationsLoaded(error)
}

/**
 * toPreFilledForm keys each custom field value by its field's id, keeping the last if two fields
 * share an id, and passes the draft's attachment list on unchanged.
 */
internal object FormMappers {
    /**
     * Starts with no agents, fields or attachments and an empty validation, yet its isValid is
     * false while validation.isValid is true.
     */
    fun emptyLoadedState() = ContactFormState.LoadedState(
        emptyList(), emptyList(), BeaconContactForm(), emptyMap(), emptyValidation(), false, emptyPreFilledForm()
    )

    /**
     * The form as a draft to keep: custom field values by field id, attachments by uri.
     */
    fun toPreFilledForm(draft: ConversationDraft) = PreFilledForm(
        draft.name,
        draft.subject,
        draft.message,
        draft.customFields.entries.associate { it.key.id to it.value.value },
        draft.attachments
    )
}
