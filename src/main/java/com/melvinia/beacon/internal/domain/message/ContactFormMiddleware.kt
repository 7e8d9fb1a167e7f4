/*
 * Runs the contact form as a store middleware: it turns form, attachment and list actions into
 * view states sent through dispatch. An initialize or reload action loads agents and custom fields
 * once and caches them with the stored draft or prefilled values in the form field. Later edits,
 * attachment changes and validation results replace that cached state and dispatch it again. A
 * submit validates the draft, saves the visitor's identity, uploads attachments, then creates the
 * conversation, clearing the saved draft when the result is the Initial state.
 */
package com.melvinia.beacon.internal.domain.message

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.conversations.impl.ArticleRepository
import com.melvinia.beacon.message.attachment.AttachmentResolver
import com.melvinia.beacon.message.attachment.AttachmentUploader
import com.melvinia.beacon.message.attachment.UploadException
import com.melvinia.beacon.internal.extensions.isValidForEmail
import com.melvinia.beacon.internal.model.emptyCustomFieldValue
import com.melvinia.beacon.internal.store.AttachmentAction
import com.melvinia.beacon.internal.store.AttachmentState
import com.melvinia.beacon.internal.store.BaseMiddleware
import com.melvinia.beacon.internal.store.ContactFormState
import com.melvinia.beacon.internal.store.ConversationDraft
import com.melvinia.beacon.internal.store.FormAction
import com.melvinia.beacon.internal.store.FormValidation
import com.melvinia.beacon.internal.store.ListAction
import com.melvinia.beacon.internal.store.ReplyScreenAction
import com.melvinia.beacon.internal.store.StoreAction
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.internal.store.emptyValidation
import com.melvinia.beacon.internal.store.toAttachmentList
import com.melvinia.beacon.model.PreFilledForm
import com.melvinia.beacon.model.emptyPreFilledForm
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The two coroutine contexts default to the main and IO dispatchers and can be replaced, for
 * example in tests; network and upload calls run on ioContext and dispatching runs on uiContext.
 */
internal class ContactFormMiddleware(
    private val datastore: BeaconDatastore,
    private val repository: ArticleRepository,
    private val createConversation: CreateConversationUseCase,
    private val attachmentUploader: AttachmentUploader,
    private val resolveUrisToAttachmentUseCase: AttachmentResolver,
    private val uiContext: CoroutineContext = Dispatchers.Main,
    private val ioContext: CoroutineContext = Dispatchers.IO
) : BaseMiddleware() {

    companion object {
        val MAX_ATTACHMENTS = 3
        /**
         * 1024 * 1024 * 10 gives 10,485,760; a prefilled attachment is kept only when its document
         * size is strictly below this value.
         */
        const val ATTACHMENT_LIMIT = 1024 * 1024 * 10L
    }

    /**
     * Set only by a successful initialize or reload. Every branch that reads or copies it needs
     * that load to have finished first, and it is never reset, so later reloads reuse it.
     */
    private lateinit var form: ContactFormState.LoadedState

    override fun reduce(action: StoreAction, previousState: ViewState) {
        when (action) {
            is FormAction.FormOpened -> dispatch(ReplyScreenAction.ReplyScreenOpened)
            is FormAction.ReplySent -> dispatch(ReplyScreenAction.ReplyScreenSent)
            is AttachmentAction.AttachmentAddAction -> {
                // Only entries still in the Added state count toward the limit, because removal
                // keeps the key and marks it Removed.
                val attachments = form.attachments
                    .filterValues { it is AttachmentState.AttachmentAdded }

                // With three Added entries and one Removed entry in the map, the count is 3, so a
                // fourth add is refused and the map is left unchanged.
                if (attachments.size == MAX_ATTACHMENTS) {
                    return dispatch(AttachmentAction.AttachmentsIdle)
                }

                val attachmentMap = form.attachments.toMutableMap()
                val addedState = AttachmentState.AttachmentAdded(action.attachment)
                attachmentMap[action.attachment.id] = addedState
                form = form.copy(attachments = attachmentMap)

                dispatch(form)
            }
            is AttachmentAction.AttachmentRemoveAction -> {
                val attachmentMap = form.attachments.toMutableMap()
                // The id keeps its entry but with the Removed state, so the form state still holds
                // that attachment's history.
                attachmentMap[action.id] = AttachmentState.AttachmentRemoved(action.id)
                form = form.copy(attachments = attachmentMap)
                dispatch(form)
            }
            is FormAction.InitializeRequested,
            is FormAction.ReloadRequested -> {
                // Once a form is cached, both initialize and reload just re-dispatch it without
                // fetching again.
                if (::form.isInitialized) return dispatch(form)
                GlobalScope.launch(uiContext) {
                    try {
                        dispatch(ViewState.LoadingState)
                        // Agents and custom fields are fetched one after the other on ioContext; a
                        // failure in either call skips the rest and reaches the catch below.
                        val agents = withContext(ioContext) { repository.fetchAgents() }
                        val customFields = withContext(ioContext) { repository.fetchCustomFields() }
                        val contactFormOptions = datastore.contactFormOptions

                        val initial = resolveInitialForm()
                        val attachments = buildAttachmentMap(initial)

                        // The form starts with empty validation and isValid set to false. Its
                        // attachment map holds only the prefilled attachments that passed the
                        // count and size checks.
                        form = ContactFormState.LoadedState(
                            agents,
                            customFields,
                            contactFormOptions,
                            attachments,
                            emptyValidation(),
                            false,
                            initial
                        )
                        dispatch(form)
                    } catch (e: Throwable) {
                        // Any failure while loading the agents or custom fields ends here, and the
                        // form stays uninitialized.
                        dispatch(ContactFormState.LoadFailed(e))
                    }
                }
            }
            is FormAction.Submit -> {
                GlobalScope.launch(uiContext) {
                    // The loading state is shown first; a failed validation replaces it with the
                    // cached form carrying the new error flags.
                    dispatch(ViewState.LoadingState)
                    val (requirementsMet, validation) = validateForm(action.draft)
                    if (!requirementsMet) {
                        updateFormValidation(validation)
                    } else {
                        try {
                            // A logged-in user's stored email and a non-empty stored name take
                            // priority over what was typed. The persist flags come from the
                            // validation just computed, so only values that passed validation are
                            // saved.
                            updateVisitorIdentity(
                                if (datastore.isLoggedIn) datastore.email else action.draft.email,
                                if (datastore.name.isNotEmpty()) datastore.name else action.draft.name,
                                !validation.emailError,
                                !validation.nameError
                            )
                            action.draft.apply {
                                // The draft's attachments are replaced with the upload result
                                // before the conversation is created, so createConversation
                                // receives the uploaded list.
                                this.attachments = withContext(ioContext) {
                                    attachmentUploader.uploadAttachments(form.attachments.toAttachmentList())
                                }
                            }
                            val result = withContext(ioContext) { createConversation(action) }
                            // Only the Initial result clears the saved draft; any other result
                            // keeps it for the next time the form opens.
                            if (result == ContactFormState.Initial) {
                                datastore.clearContactFormDraft()
                            }
                            dispatch(result)
                        } catch (e: Throwable) {
                            // An upload failure reports the id of the attachment that failed, so
                            // the screen can point to it; any other error becomes a general submit
                            // failure.
                            val failureViewState = if (e is UploadException) {
                                ContactFormState.UploadFailed(e.attachment.id)
                            } else {
                                ContactFormState.SubmitFailed(e)
                            }
                            dispatch(failureViewState)
                        }
                    }
                }
            }
            is FormAction.NameChanged -> {
                val validation = form.validation.run {
                    // A blank name counts as an error only when the options show the name field.
                    val showNameError = form.contactFormOptions.showName && action.name.isBlank()
                    copy(nameError = showNameError)
                }
                updateFormState(validation.isValid, validation)
            }
            is FormAction.SubjectChanged -> {
                val validation = form.validation.run {
                    val showSubjectError = form.contactFormOptions.showSubject && action.subject.isBlank()
                    copy(subjectError = showSubjectError)
                }
                updateFormState(validation.isValid, validation)
            }
            is FormAction.MessageChanged -> {
                val validation = form.validation.copy(messageError = action.body.isBlank())
                updateFormState(validation.isValid, validation)
            }
            is FormAction.EmailChanged -> {
                val validation = form.validation.run {
                    // Logged-in users never get an email error, whatever the field contains.
                    val showEmailError = !datastore.isLoggedIn && !action.email.isValidForEmail()
                    copy(emailError = showEmailError)
                }
                updateFormState(validation.isValid, validation)
            }
            is FormAction.CustomFieldChanged -> {
                val field = action.field
                val value = action.value
                // The value is written into the cached form's customFieldValues in place before
                // the required-field check runs.
                form.customFieldValues[field.id] = value.value
                var validation: FormValidation? = null
                // A required field that is empty is added to missingFields once; the lookup by id
                // stops duplicates when the same empty value arrives again.
                if ((value == emptyCustomFieldValue() || value.value.isEmpty()) && field.required) {
                    val missingField = form.validation.missingFields.find { it.id == field.id }
                    if (missingField == null) {
                        validation = form.validation.run {
                            val missingFields = missingFields.toMutableList()
                            missingFields.add(field)
                            copy(missingFields = missingFields)
                        }
                    }
                } else {
                    // A filled or optional field is dropped from missingFields if it was listed
                    // there; otherwise validation stays null and the current one is reused.
                    val missingField = form.validation.missingFields.find { it.id == field.id }
                    if (missingField != null) {
                        validation = form.validation.run {
                            val missingFields = missingFields.toMutableList()
                            missingFields.remove(missingField)
                            copy(missingFields = missingFields)
                        }
                    }
                }
                val currentValidation = validation ?: form.validation
                updateFormState(currentValidation.isValid, currentValidation)
            }
            is FormAction.DraftUpdated -> {
                // Drafts are not saved while the view state is Initial, which is the state a
                // successful submit dispatches after clearing the stored draft.
                if (viewState.value != ContactFormState.Initial) {
                    datastore.contactFormDraft = PreFilledForm(
                        action.form.name,
                        action.form.subject,
                        action.form.message,
                        action.form.customFieldValues,
                        action.form.attachments
                    )
                }
            }
            is ListAction.EmailSubmitted -> persistEmail(action.email)
            else -> dispatch(ViewState.IdleState)
        }
    }

    /**
     * An email that fails isValidForEmail is ignored, and the stored email keeps its old value.
     */
    private fun persistEmail(email: String) {
        if (email.isValidForEmail()) {
            datastore.email = email
        }
    }

    /**
     * Both this method and updateFormValidation copy the validation and its validity into the
     * cached form and dispatch it.
     */
    private fun updateFormState(
        isValid: Boolean,
        validation: FormValidation
    ) {
        form = form.copy(validation = validation, isValid = isValid)
        dispatch(form)
    }

    private fun validateForm(
        draft: ConversationDraft
    ): Pair<Boolean, FormValidation> {
        // A custom field is reported missing when its value is the empty custom field value or is
        // null or blank, and only if it is required.
        val missingFields = draft.customFields.keys
            .filter {
                draft.customFields[it] == emptyCustomFieldValue() || draft.customFields[it]?.value.isNullOrBlank()
            }
            .filter { it.required }

        // A name already stored in the datastore means the name field never fails validation.
        val nameValidation = if (datastore.name.isNotEmpty()) {
            false
        } else {
            form.contactFormOptions.showName && draft.name.isBlank()
        }
        val subjectValidation = form.contactFormOptions.showSubject && draft.subject.isBlank()
        val validation = FormValidation(
            nameError = nameValidation,
            subjectError = subjectValidation,
            messageError = draft.message.isBlank(),
            emailError = !datastore.isLoggedIn && !draft.email.isValidForEmail(),
            missingFields = missingFields
        )
        return Pair(validation.isValid, validation)
    }

    private fun updateVisitorIdentity(
        email: String,
        name: String,
        persistEmail: Boolean,
        persistName: Boolean
    ) {
        // Visitors may have both email and name saved; other users only have the name updated. The
        // email still goes through persistEmail, so an invalid one is never stored.
        if (datastore.isVisitor) {
            if (persistEmail) {
                this.persistEmail(email)
            }
            if (persistName) {
                datastore.name = name
            }
        } else if (persistName) {
            datastore.name = name
        }
    }

    private fun updateFormValidation(
        validation: FormValidation
    ) {
        form = form.copy(
            validation = validation,
            isValid = validation.isValid
        )
        dispatch(form)
    }

    /**
     * The saved draft wins over the host-supplied prefilled form, and an empty form is used when
     * both equal the empty prefilled form.
     */
    private fun resolveInitialForm(): PreFilledForm = when {
        datastore.contactFormDraft != emptyPreFilledForm() -> datastore.contactFormDraft
        datastore.preFilledForm != emptyPreFilledForm() -> datastore.preFilledForm
        else -> emptyPreFilledForm()
    }

    private fun buildAttachmentMap(
        initialForm: PreFilledForm
    ): MutableMap<String, AttachmentState> {
        val attachmentMap = mutableMapOf<String, AttachmentState>()
        if (initialForm.attachments.isNotEmpty()) {
            // The index is the position in the resolved list, so an oversized attachment still
            // uses up one of the three slots. With four resolved items where the second is too
            // large, items 0 and 2 are kept and item 3 is dropped, leaving two.
            resolveUrisToAttachmentUseCase.resolveAttachments(initialForm.attachments)
                .forEachIndexed { index, attachment ->
                    val withinLimit = attachment.document.size < ATTACHMENT_LIMIT
                    if (index < MAX_ATTACHMENTS && withinLimit) {
                        attachmentMap[attachment.id] = AttachmentState.AttachmentAdded(attachment)
                    }
                }
        }
        return attachmentMap
    }
}
