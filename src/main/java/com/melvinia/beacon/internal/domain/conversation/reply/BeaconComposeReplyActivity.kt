/*
 * A bottom-sheet screen for writing a reply to an existing message. It sends user input to a view
 * model as actions and redraws itself from the states and events it observes. The message id
 * arrives as an intent extra and goes back out with the load, send and close actions. Text edits
 * trigger validation, and picked files pass through onActivityResult into the view model, then
 * return in LoadedState to the attachments view. Back presses and taps outside the sheet only
 * request a close; the screen finishes when the view model answers with CloseReplyScreen or
 * SentState.
 */
package com.melvinia.beacon.internal.domain.conversation.reply

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextWatcher
import android.view.View
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.melvinia.beacon.di.BeaconQualifierKey
import com.melvinia.beacon.internal.common.BeaconActivity
import com.melvinia.beacon.internal.common.widget.BeaconAttachmentsView
import com.melvinia.beacon.internal.common.widget.BeaconComposerBottomBar
import com.melvinia.beacon.internal.common.widget.BeaconLoadingView
import com.melvinia.beacon.internal.common.widget.BeaconMessageView
import com.melvinia.beacon.internal.domain.message.ContactFormMiddleware
import com.melvinia.beacon.internal.extensions.afterTextChanged
import com.melvinia.beacon.internal.extensions.cleanUpBeaconFolder
import com.melvinia.beacon.internal.extensions.getIntentStringExtra
import com.melvinia.beacon.internal.extensions.handleAttachment
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.hideKeyboard
import com.melvinia.beacon.internal.extensions.openFileFromUri
import com.melvinia.beacon.internal.extensions.openFileSelector
import com.melvinia.beacon.internal.extensions.setTextAndSelect
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.extensions.toSpannableStringBuilder
import com.melvinia.beacon.internal.store.AttachmentAction
import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.ComposeState
import com.melvinia.beacon.internal.store.ReplyFormAction
import com.melvinia.beacon.internal.store.PendingAttachment
import com.melvinia.beacon.internal.store.ReplyScreenAction
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.ui.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named

internal class BeaconComposeReplyActivity : BeaconActivity() {

    /**
     * Koin resolves this view model under the COMPOSE_REPLY qualifier name, so it must be
     * registered under that same name.
     */
    private val viewModel: BeaconViewModel by viewModel(named(BeaconQualifierKey.COMPOSE_REPLY.name))
    private val composeContainer by lazy { findViewById<ScrollView>(R.id.compose_reply_container) }
    private val message by lazy { findViewById<AppCompatEditText>(R.id.beacon_send_reply_message) }
    private val heading by lazy { findViewById<TextView>(R.id.beacon_send_reply_heading) }

    private val composerBottomBar by lazy { findViewById<BeaconComposerBottomBar>(R.id.beacon_send_reply_bottom_bar) }
    private val attachmentView by lazy { findViewById<BeaconAttachmentsView>(R.id.beacon_send_reply_attachments) }
    private val beaconLoading by lazy { findViewById<BeaconLoadingView>(R.id.beacon_message_loading) }
    private val beaconMessage by lazy { findViewById<BeaconMessageView>(R.id.beacon_message_error_view) }
    private val bottomSheet by lazy { findViewById<FrameLayout>(R.id.bottom_sheet) }

    /**
     * Holds the last attachments map that was drawn, so an unchanged map in a later state emission
     * is not redrawn.
     */
    private var attachmentsByKey = emptyMap<String, AttachmentAction>()

    /**
     * Kept as a field so prefillMessage can detach it while it writes text, which stops a prefill
     * from dispatching ValidateForm.
     */
    private lateinit var validationWatcher: TextWatcher

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_compose_reply)
        // The sheet opens expanded and can be hidden; the callback receives this activity.
        with(BottomSheetBehavior.from(bottomSheet)) {
            state = BottomSheetBehavior.STATE_EXPANDED
            isHideable = true
            setBottomSheetCallback(BottomSheetHiddenCallback(this@BeaconComposeReplyActivity))
        }
        findViewById<View>(R.id.touch_outside).setOnClickListener {
            requestClose()
        }
        // Every text change dispatches validation with the whole current text, not just the edited
        // part.
        validationWatcher = message.afterTextChanged {
            viewModel.dispatch(ReplyFormAction.ValidateForm(message.text.toString()))
        }
        setupContent()
        viewModel.stateLiveData().observe(this, Observer {
            it?.apply { handleViewState(this) }
        })
        viewModel.eventLiveData().observe(this, Observer {
            it?.apply { handleViewEvent(this) }
        })
        // LoadForm is dispatched only on first creation. On re-creation the form is not loaded
        // again; the observers above receive the view model's current state instead.
        if (savedInstanceState == null) {
            viewModel.dispatch(ReplyFormAction.LoadForm(getIntentStringExtra(messageExtraKey)))
        }
    }

    override fun setupContent() {
        message.hint = stringResolver.replyMessageHint()
        heading.text = stringResolver.replyHeading()
    }

    private fun closeScreen() {
        finish()
        overridePendingTransition(R.anim.hs_beacon_slide_in_down, R.anim.hs_beacon_slide_out_down)
    }

    /**
     * Handles one-off events. Any event type not listed here is ignored.
     */
    fun handleViewEvent(event: ReplyScreenAction) {
        when (event) {
            is ReplyScreenAction.ReplyScreenCancelled -> {
                // A cancelled screen brings the form back, hides the loading and message views,
                // and marks the message field with an error.
                composeContainer.show()
                composerBottomBar.show()
                beaconMessage.hide()
                beaconLoading.hide()
                message.error = stringResolver.replyMessageError()
            }
            is ReplyScreenAction.CloseReplyScreen -> {
                // A close with a draft returns resultDraftSaved, otherwise resultDismissed; a completed
                // send returns RESULT_OK instead.
                setResult(if (event.hasDraft) resultDraftSaved else resultDismissed)
                closeScreen()
            }
            else -> {}
        }
    }

    /**
     * Renders each state. Only LoadedState fills the form; the other states switch which views are
     * visible or end the screen.
     */
    fun handleViewState(state: ViewState) {
        when (state) {
            is ComposeState.LoadedState -> {
                val config = state.config()
                // The second flag allows more attachments only while the count of AddedAttachment
                // entries is below the limit. Deleted entries do not count toward it.
                composerBottomBar.render(
                    config.allowAttachments,
                    state.attachments.values.count { it is AttachmentAction.AddedAttachment } < ContactFormMiddleware.MAX_ATTACHMENTS,
                    state.sendEnabled(),
                    ::selectFile,
                    ::sendReplyWithAttachments
                )
                val openAttachment: (PendingAttachment) -> Unit = ::openAttachmentUri
                val removeAttachment: (String) -> Unit = { attachmentState ->
                    viewModel.dispatch(AttachmentAction.AttachmentRemoveAction(attachmentState))
                }
                // Uses map equality, so a state with equal entries skips the loop. Both added and
                // deleted entries are passed to the attachments view with the same callbacks.
                if (attachmentsByKey != state.attachments()) {
                    attachmentsByKey = state.attachments()
                    state.attachments().values.forEach {
                        when (it) {
                            is AttachmentAction.AddedAttachment -> attachmentView.render(
                                it.attachmentState,
                                openAttachment,
                                removeAttachment
                            )
                            is AttachmentAction.DeletedAttachment -> attachmentView.render(
                                it.attachmentState,
                                openAttachment,
                                removeAttachment
                            )
                            else -> {}
                        }
                    }
                }

                // A non-empty initialText takes priority. An empty one falls back to
                // startMessageText.
                val startMessageText = state.startMessageText()
                val initialText = state.initialText()
                if (initialText.isEmpty()) {
                    prefillMessage(startMessageText)
                } else {
                    prefillMessage(initialText)
                }
            }
            is ComposeState.SentState -> {
                // A successful send clears the beacon folder under filesDir and returns RESULT_OK
                // to the caller.
                filesDir.cleanUpBeaconFolder()
                setResult(Activity.RESULT_OK)
                closeScreen()
            }
            is ComposeState.LoadingState -> {
                // While loading, the form and bottom bar are hidden and the keyboard is dismissed.
                beaconLoading.show()
                beaconLoading.hideKeyboard()
                beaconMessage.hide()
                composeContainer.hide()
                composerBottomBar.hide()
            }
            is ComposeState.ErrorState -> {
                beaconMessage.show()
                // The retry action sends again with the text and attachments on screen at the time
                // of the retry.
                beaconMessage.showError(state) {
                    sendReplyWithAttachments()
                }
                beaconLoading.hide()
                beaconLoading.hideKeyboard()
                composerBottomBar.hide()
            }
            is AttachmentAction.AttachmentsIdle -> {
                // AttachmentsIdle is reported only as an attachment error snackbar; the form is
                // left unchanged.
                Snackbar.make(attachmentView, stringResolver.attachmentErrorMessage(), Snackbar.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Writes only into an empty field, so text the user has typed is never overwritten by a later
     * LoadedState. The watcher is removed during the write, so the prefill is not validated as
     * input.
     */
    private fun prefillMessage(messageToMirror: String) {
        val textToMirror = messageToMirror.toSpannableStringBuilder()
        if (message.text.isNullOrEmpty() && message.text != textToMirror) {
            message.removeTextChangedListener(validationWatcher)
            message.setTextAndSelect(messageToMirror)
            message.addTextChangedListener(validationWatcher)
        }
    }

    /**
     * Sends the message id and the current text, and the view model answers with a
     * CloseReplyScreen event. The activity does not finish here.
     */
    fun requestClose() {
        viewModel.dispatch(
            ReplyFormAction.CloseScreen(
                getIntentStringExtra(messageExtraKey),
                message.text.toString()
            )
        )
    }

    /**
     * Collects the attachments from the attachments view at send time, not from the last rendered
     * state.
     */
    private fun sendReplyWithAttachments() {
        viewModel.dispatch(
            ReplyFormAction.SendReply(
                getIntentStringExtra(messageExtraKey),
                message.text.toString(),
                attachmentView.getAttachments()
            )
        )
    }

    private fun selectFile() {
        openFileSelector()
    }

    private fun openAttachmentUri(pendingAttachment: PendingAttachment) {
        // The attachment keeps its uri as a string, so it is parsed back into a Uri before it is
        // opened.
        val mediaUri: Uri = Uri.parse(pendingAttachment.uri())
        openFileFromUri(mediaUri)
    }

    /**
     * Any RESULT_OK result that carries data is handled as a picked file. A handled file becomes
     * an AttachmentAddAction, and a rejected one shows its reason in a snackbar.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            val uri = data.data
            handleAttachment(uri,
                { handledAttachment ->
                    viewModel.dispatch(
                        AttachmentAction.AttachmentAddAction(
                            PendingAttachment.AttachmentMapper.fromHandledAttachment(
                                handledAttachment
                            )
                        )
                    )
                },
                { reason ->
                    Snackbar.make(composeContainer, reason, Snackbar.LENGTH_LONG).show()
                },
                stringResolver
            )
        }
    }

    /**
     * super is not called, so Back does not finish the activity directly; it goes through the same
     * close request as a tap outside the sheet.
     */
    override fun onBackPressed() {
        requestClose()
    }

    companion object {
        /**
         * The request code used by start and the two result codes returned on close. All of them
         * can be read from outside but set only inside this class.
         */
        var requestCode: Int = 99
            private set
        var resultDraftSaved: Int = 100
            private set
        var resultDismissed: Int = 101
            private set
        var messageExtraKey = "com.melvinia.beacon.ui.EXTRA_MESSAGE"
            private set

        /**
         * Opens the screen for a result, so the calling activity receives draft saved, dismissed
         * or RESULT_OK.
         */
        fun start(context: Activity, messageId: String) {
            val intent = Intent(context, BeaconComposeReplyActivity::class.java)
            intent.putExtra(messageExtraKey, messageId)
            context.startActivityForResult(intent, requestCode)
        }
    }
}
