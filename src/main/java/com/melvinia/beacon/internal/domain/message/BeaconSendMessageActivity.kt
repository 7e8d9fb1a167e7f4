/*
 * Hosts the screen for writing and sending a new message, driven by a BeaconViewModel fetched by
 * the SEND_MESSAGE qualifier. Form edits, attachment picks and submits are sent to the view model
 * as FormAction or AttachmentAction values. Each ViewState coming back through stateLiveData is
 * drawn by renderState, which shows exactly one of the loading view, the form with its bottom bar,
 * the sent container or the error view. One-off ReplyScreenAction events arrive separately through
 * eventLiveData. A collapsing app bar swaps between an expanded header (subtitles and agents) and
 * a compact titled toolbar as it scrolls.
 */
package com.melvinia.beacon.internal.domain.message

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.snackbar.Snackbar
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.di.BeaconQualifierKey
import com.melvinia.beacon.internal.common.BeaconActivity
import com.melvinia.beacon.internal.common.widget.BeaconAgentsView
import com.melvinia.beacon.internal.common.widget.BeaconComposerBottomBar
import com.melvinia.beacon.internal.common.widget.BeaconFormView
import com.melvinia.beacon.internal.common.widget.BeaconLoadingView
import com.melvinia.beacon.internal.common.widget.BeaconMessageView
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.domain.conversations.BeaconConversationsActivity
import com.melvinia.beacon.internal.extensions.applyBeaconColor
import com.melvinia.beacon.internal.extensions.applyBeaconColorWhenOnLightBackground
import com.melvinia.beacon.internal.extensions.applyBeaconTextColour
import com.melvinia.beacon.internal.extensions.cleanUpBeaconFolder
import com.melvinia.beacon.internal.extensions.collapse
import com.melvinia.beacon.internal.extensions.expand
import com.melvinia.beacon.internal.extensions.handleAttachment
import com.melvinia.beacon.internal.extensions.handleUpFromSecondary
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.hideKeyboard
import com.melvinia.beacon.internal.extensions.openFileFromUri
import com.melvinia.beacon.internal.extensions.openFileSelector
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.internal.store.AttachmentAction
import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.ContactFormState
import com.melvinia.beacon.internal.store.FormAction
import com.melvinia.beacon.internal.store.FormMappers
import com.melvinia.beacon.internal.store.FormValidation
import com.melvinia.beacon.internal.store.PendingAttachment
import com.melvinia.beacon.internal.store.ReplyScreenAction
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.internal.store.toAttachmentList
import com.melvinia.beacon.ui.R
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import kotlin.math.abs

internal class BeaconSendMessageActivity : BeaconActivity() {

    /**
     * Obtained through Koin's viewModel delegate, so it outlives configuration changes. After a
     * rotation its LiveData replays the last state instead of the screen loading again.
     */
    private val viewModel: BeaconViewModel by viewModel(named(BeaconQualifierKey.SEND_MESSAGE.name))

    /**
     * Each view below is resolved lazily on first use. None may be read before setContentView runs
     * in onCreate, or findViewById finds nothing.
     */
    private val beaconBottomBar: BeaconComposerBottomBar by lazy {
        findViewById<BeaconComposerBottomBar>(R.id.beacon_send_message_bottom_bar)
    }
    private val beaconAgents: BeaconAgentsView by lazy {
        findViewById<BeaconAgentsView>(R.id.beacon_messages_agents)
    }
    private val beaconForm: BeaconFormView by lazy {
        findViewById<BeaconFormView>(R.id.beacon_message_form)
    }
    private val beaconSent: View by lazy {
        findViewById<View>(R.id.beacon_message_sent_container)
    }
    private val beaconSentTitle: TextView by lazy {
        findViewById<TextView>(R.id.beacon_message_sent_title)
    }
    private val beaconSentDescription: TextView by lazy {
        findViewById<TextView>(R.id.beacon_message_sent_description)
    }
    private val beaconSentIcon: ImageView by lazy {
        findViewById<ImageView>(R.id.beacon_message_sent_icon)
    }
    private val goToPreviousMessagesButton: Button by lazy {
        findViewById<Button>(R.id.message_action_sent_previous_messages)
    }
    private val beaconLoading: BeaconLoadingView by lazy {
        findViewById<BeaconLoadingView>(R.id.beacon_message_loading)
    }
    private val beaconMessage: BeaconMessageView by lazy {
        findViewById<BeaconMessageView>(R.id.beacon_message_error_view)
    }

    private val appBarLayout: AppBarLayout by lazy {
        findViewById<AppBarLayout>(R.id.appbar_layout)
    }
    private val collapsingToolbar: CollapsingToolbarLayout by lazy {
        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)
    }
    private val toolbarExpandedContent: View by lazy {
        findViewById<View>(R.id.toolbar_expanded_content)
    }
    private val expandedTitle: TextView by lazy {
        findViewById<TextView>(R.id.toolbar_expanded_title)
    }
    private val toolbarHeader: TextView by lazy {
        findViewById<TextView>(R.id.beacon_message_toolbar_subtitle1)
    }
    private val toolbarSubtitle: TextView by lazy {
        findViewById<TextView>(R.id.beacon_message_toolbar_subtitle2)
    }

    /**
     * Holds the most recent LoadedState drawn by renderState. It starts from
     * FormMappers.emptyLoadedState() so it is never null.
     */
    private var loadedState = FormMappers.emptyLoadedState()
    /**
     * Nothing reassigns this, so the Initial state writes 0 into the collapsing toolbar's layout
     * params. That removes all of the toolbar's scroll behaviour once the message is sent.
     */
    private var scrollFlags = 0
    /**
     * Makes only the first LoadedState in this activity instance expand the app bar. Later
     * LoadedStates come after each edit and leave the app bar where the user put it. A recreated
     * activity starts false again and expands once more.
     */
    private var initialLoaded = false

    /**
     * Turns raw app-bar offsets into three states and calls onStateChanged only when the state
     * differs from the last one. Example with totalScrollRange 300: offset 0 gives EXPANDED,
     * offset -150 gives IDLE, and offsets -300 or lower give COLLAPSED. The tracked state starts
     * as IDLE, so a first offset in the middle range fires no callback.
     */
    abstract class AppBarOffsetListener : AppBarLayout.OnOffsetChangedListener {

        enum class ScrollState {
            EXPANDED, COLLAPSED, IDLE
        }

        private var currentState = ScrollState.IDLE

        abstract fun onStateChanged(appBarLayout: AppBarLayout, state: ScrollState)

        override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
            val nextState = when {
                verticalOffset == 0 -> {
                    ScrollState.EXPANDED
                        .also {
                            if (currentState != it) {
                                onStateChanged(appBarLayout, ScrollState.EXPANDED)
                            }
                        }
                }
                // abs is needed because AppBarLayout reports offsets as zero or negative. The >=
                // also covers offsets that overshoot the range.
                abs(verticalOffset) >= appBarLayout.totalScrollRange -> {
                    ScrollState.COLLAPSED
                        .also {
                            if (currentState != it) {
                                onStateChanged(appBarLayout, ScrollState.COLLAPSED)
                            }
                        }
                }
                else -> {
                    ScrollState.IDLE
                        .also {
                            if (currentState != it) {
                                onStateChanged(appBarLayout, ScrollState.IDLE)
                            }
                        }
                }
            }

            // Updated after the callback has fired, so onStateChanged sees the transition before
            // the new state is stored.
            currentState = nextState
        }

    }

    /**
     * Expanding also makes the expanded header content and title visible. Collapsing leaves their
     * visibility as it is.
     */
    private fun setAppBarExpanded(expanded: Boolean) {
        if (expanded) {
            toolbarExpandedContent.show()
            expandedTitle.show()
            appBarLayout.expand()
        } else {
            appBarLayout.collapse()
        }
    }

    private fun showExpandedToolbar() {
        // A blank title keeps CollapsingToolbarLayout from drawing its own title over the expanded
        // header. The real title is written back only by showCollapsedToolbar.
        collapsingToolbar.title = " "
        toolbarHeader.visibility = View.VISIBLE
        toolbarSubtitle.visibility = View.VISIBLE
        beaconAgents.visibility = View.VISIBLE
    }

    private fun showCollapsedToolbar(title: String) {
        collapsingToolbar.title = title
        toolbarHeader.visibility = View.INVISIBLE
        toolbarSubtitle.visibility = View.INVISIBLE
        beaconAgents.visibility = View.INVISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.hs_beacon_activity_send_message)

        // Read once here and captured by the listener, so the collapsed toolbar always shows this
        // value.
        val title = stringResolver.messageTitle()
        appBarLayout.addOnOffsetChangedListener(
            object : AppBarOffsetListener() {
                override fun onStateChanged(appBarLayout: AppBarLayout, state: AppBarOffsetListener.ScrollState) {
                    if (state == AppBarOffsetListener.ScrollState.COLLAPSED) {
                        showCollapsedToolbar(title)
                    } else {
                        showExpandedToolbar()
                    }
                }
            }
        )
        // Sets the title before the first offset callback. The listener only fires on a state
        // change, and its first EXPANDED callback blanks the title again.
        collapsingToolbar.title = title
        setSupportActionBar(toolbar)
        setupBackNavigation()
        expandedTitle.applyBeaconTextColour(colours)
        toolbarHeader.applyBeaconTextColour(colours)
        toolbarSubtitle.applyBeaconTextColour(colours)
        collapsingToolbar.setCollapsedTitleTextColor(primaryTextColor)
        collapsingToolbar.setBackgroundColor(primaryColor)
        appBarLayout.setBackgroundColor(primaryColor)
        collapsingToolbar.setContentScrimColor(primaryColor)

        goToPreviousMessagesButton.applyBeaconColor(colours)
        goToPreviousMessagesButton.applyBeaconTextColour(colours)
        beaconSentIcon.applyBeaconColorWhenOnLightBackground(colours)

        window.statusBarColor = primaryColorDark

        setupContent()

        // Collapses the app bar whenever the soft keyboard opens, leaving more of the screen for
        // the form. Keyboard closing is ignored, so the bar stays collapsed until scrolled.
        KeyboardVisibilityEvent.setEventListener(
            this,
            KeyboardVisibilityEventListener { isOpen ->
                if (isOpen) {
                    setAppBarExpanded(false)
                }
            }
        )

        beaconAgents.setGravity(Gravity.CENTER)

        // Leaves this screen after starting the conversations list, so going back does not return
        // to the sent confirmation.
        goToPreviousMessagesButton.setOnClickListener {
            BeaconConversationsActivity.launch(this)
            finish()
        }

        // This key must match the extra written by launchAsRoot exactly. Only a root launch adds
        // close navigation.
        if (intent.getBooleanExtra("com.melvinia.beacon.uiSEND_MESSAGE_ACTIVITY_IS_ROOT_KEY", false)) {
            setupCloseNavigation()
        }

        // Asks for the form only on a fresh start. After recreation the retained view model
        // already holds a state, which the observers replay.
        if (savedInstanceState == null) {
            viewModel.dispatch(FormAction.InitializeRequested)
        }
    }

    /**
     * Fills every static text from stringResolver. The sent description joins three resolved
     * strings with single spaces, in this order: sent description, follow-up, previous messages.
     */
    override fun setupContent() {
        title = stringResolver.messageTitle()
        toolbarHeader.text = stringResolver.messageHeader()
        toolbarSubtitle.text = stringResolver.messageSubtitle()
        expandedTitle.text = stringResolver.messageTitle()
        goToPreviousMessagesButton.text = stringResolver.previousMessages()

        beaconSentTitle.text = stringResolver.messageSentTitle()
        beaconSentDescription.text = with(stringResolver) {
            "${messageSentDescription()} ${messageSentFollowUp()} ${previousMessages()}"
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Both keys must match the extras written by launchFromPreviousMessage and
                // launchFromArticles. If either flag is set, Up just finishes back to the caller.
                // If neither is set, handleUpFromSecondary decides where Up goes.
                if (!intent.getBooleanExtra("com.melvinia.beacon.uiOPENED_FROM_PREVIOUS_MESSAGE", false) &&
                    !intent.getBooleanExtra("com.melvinia.beacon.uiOPENED_FROM_ARTICLES_SCREEN", false)
                ) {
                    handleUpFromSecondary()
                } else {
                    finish()
                }

                return true
            }

            R.id.menu_close -> {
                finishWithResult()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Called for every non-null state from stateLiveData. Each branch hides the panels it does not
     * use, so the screen never shows two of them at once.
     */
    fun renderState(state: ViewState) {
        when (state) {
            is ViewState.LoadingState -> {
                // Hides the keyboard first because the form that owned the focus is about to be
                // hidden.
                beaconLoading.hideKeyboard()
                beaconSent.hide()
                beaconForm.hide()
                beaconMessage.hide()
                beaconLoading.show()
                beaconBottomBar.hide()
            }

            is ContactFormState.LoadedState -> {
                loadedState = state
                showForm()
                if (!initialLoaded) {
                    initialLoaded = true
                    setAppBarExpanded(true)
                }

                beaconAgents.showAgents(state.agents)

                // Every edit callback re-reads the whole form through formData() and dispatches
                // just the changed field. The name is editable for visitors or when nobody is
                // logged in. The email is editable only for visitors.
                beaconForm.bind(
                    state = state,
                    onAttachmentClick = { attachment: PendingAttachment ->
                        val uri = Uri.parse(attachment.uri)
                        openSelectedFile(uri)
                    },
                    onAttachmentRemoveClick = { attachmentState: String ->
                        viewModel.dispatch(
                            AttachmentAction.AttachmentRemoveAction(
                                attachmentState
                            )
                        )
                    },
                    onEmailChanged = { dispatchEmailChanged() },
                    onMessageChanged = { dispatchMessageChanged() },
                    onNameChanged = { dispatchNameChanged() },
                    onSubjectChanged = { dispatchSubjectChanged() },
                    onCustomFieldChanged = { field, value ->
                        dispatchCustomField(
                            field,
                            value
                        )
                    },
                    allowEditName = Beacon.datastore().isVisitor || !Beacon.isLoggedIn(),
                    allowEditEmail = Beacon.datastore().isVisitor
                )

                // The attach button is disabled once the current attachment count reaches
                // ContactFormMiddleware.MAX_ATTACHMENTS. Tapping attach only dispatches
                // FormOpened. The file picker itself opens only when eventLiveData delivers
                // ReplyScreenOpened to handleEvent.
                beaconBottomBar.bind(
                    allowAttachments = state.contactFormOptions.allowAttachments,
                    attachEnabled = state
                        .attachments.toAttachmentList().size < ContactFormMiddleware.MAX_ATTACHMENTS,
                    inputView = beaconForm.inputView(),
                    onAttachmentClick = { viewModel.dispatch(FormAction.FormOpened) },
                    onSendClick = { dispatchSubmit() }
                )

                val validation: FormValidation = state.validation
                beaconForm.showValidation(validation)
            }

            is ContactFormState.Initial -> {
                // Runs after a successful send. It collapses the app bar and pins the collapsing
                // toolbar to the plain toolbar's height, so the sent container fills the screen.
                appBarLayout.collapse()

                val params = collapsingToolbar.layoutParams as AppBarLayout.LayoutParams
                params.scrollFlags = scrollFlags
                params.height = toolbar.height
                collapsingToolbar.layoutParams = params

                beaconSent.hideKeyboard()
                beaconSent.show()
                beaconLoading.hide()
                beaconForm.hide()
                beaconMessage.hide()
                beaconBottomBar.hide()
                // Deletes the temporary Beacon folder under filesDir once the message is out.
                // RESULT_OK then tells a caller that used launchForResult that a message was sent.
                filesDir.cleanUpBeaconFolder()
                setResult(Activity.RESULT_OK)
            }

            is ContactFormState.SubmitFailed -> {
                // The form is hidden but keeps its data, so retrying calls dispatchSubmit again
                // with the current form contents.
                showLoadedError(state) {
                    dispatchSubmit()
                }
            }

            is ContactFormState.LoadFailed -> {
                // Retrying here reloads the whole form rather than resubmitting it.
                showLoadedError(state) {
                    viewModel.dispatch(FormAction.ReloadRequested)
                }
            }

            is AttachmentAction.AttachmentsIdle -> {
                // Only a snackbar is shown; the visible panels stay as they are.
                Snackbar.make(
                    beaconForm,
                    stringResolver.attachmentError(),
                    Snackbar.LENGTH_LONG
                )
                    .show()
            }

            is ContactFormState.UploadFailed -> {
                // The form stays visible with its data, and the failing attachment id is put into
                // the snackbar text.
                val attachmentId = state
                    .attachmentId
                showForm()
                Snackbar.make(root, stringResolver.uploadErrorMessage(attachmentId), Snackbar.LENGTH_LONG)
                    .show()
            }

            is ViewState.ConversationsLoaded -> {
                // No retry action is passed, so the error view gets null for its retry callback.
                showLoadedError(state, null)
            }
        }
    }

    /**
     * Shows the form and bottom bar and hides the other three panels; the keyboard is not touched.
     */
    private fun showForm() {
        beaconSent.hide()
        beaconLoading.hide()
        beaconMessage.hide()
        beaconForm.show()
        beaconBottomBar.show()
    }

    /**
     * Hides every other panel and gives the error view both the state and the optional retry
     * callback. SubmitFailed and LoadFailed reach this method too, as ConversationsLoaded states.
     */
    private fun showLoadedError(state: ViewState.ConversationsLoaded, retryAction: (() -> Unit)?) {
        beaconForm.hideKeyboard()
        beaconSent.hide()
        beaconLoading.hide()
        beaconForm.hide()
        beaconBottomBar.hide()
        beaconMessage.showError(state, retryAction)
    }

    /**
     * Only ReplyScreenOpened is acted on and opens the system file selector. Every other event is
     * ignored.
     */
    fun handleEvent(event: ReplyScreenAction) {
        when (event) {
            is ReplyScreenAction.ReplyScreenOpened -> {
                openFileSelector()
            }
            else -> {}
        }
    }

    private fun dispatchEmailChanged() {
        val email = beaconForm.formData().email
        viewModel.dispatch(
            FormAction.EmailChanged(
                email
            )
        )
    }

    private fun dispatchMessageChanged() {
        val message = beaconForm.formData().message
        viewModel.dispatch(
            FormAction.MessageChanged(
                message
            )
        )
    }

    private fun dispatchNameChanged() {
        val name = beaconForm.formData().name
        viewModel.dispatch(
            FormAction.NameChanged(
                name
            )
        )
    }

    private fun dispatchSubjectChanged() {
        val subject = beaconForm.formData().subject
        viewModel.dispatch(
            FormAction.SubjectChanged(
                subject
            )
        )
    }

    /**
     * Sends a snapshot of the whole form, so the submitted draft is whatever is on screen at tap
     * time.
     */
    private fun dispatchSubmit() {
        val draft = beaconForm.formData()
        viewModel.dispatch(
            FormAction.Submit(
                draft
            )
        )
    }

    private fun dispatchCustomField(field: BeaconCustomField, value: BeaconCustomFieldValue) {
        viewModel.dispatch(
            FormAction.CustomFieldChanged(
                field,
                value
            )
        )
    }

    private fun openSelectedFile(uri: Uri) {
        openFileFromUri(uri)
    }

    /**
     * Only a RESULT_OK result that carries data reaches handleAttachment. On success the handled
     * file is mapped to a PendingAttachment and added; on failure the message is shown in a
     * snackbar.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                data?.let { data ->
                    val uri = data.data
                    handleAttachment(
                        uri,
                        {
                            // Adds the new attachment to the form's attachments.
                            viewModel.dispatch(
                                AttachmentAction.AttachmentAddAction(
                                    PendingAttachment
                                        .AttachmentMapper.fromHandledAttachment(it)
                                )
                            )
                        },
                        {
                            Snackbar.make(beaconForm, it, Snackbar.LENGTH_LONG).show()
                        },
                        stringResolver
                    )
                }
            }
        }
        // Dispatched after every result, including cancelled or failed picks.
        viewModel.dispatch(FormAction.ReplySent)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Adds the quit menu; selections from it arrive in onOptionsItemSelected.
        menuInflater.inflate(R.menu.hs_beacon_quit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPause() {
        // Saves the current form contents as a pre-filled draft each time the screen pauses. This
        // runs before super.onPause, while the form views are still intact.
        val draft = beaconForm.formData()
        viewModel.dispatch(FormAction.DraftUpdated(FormMappers.toPreFilledForm(draft)))
        super.onPause()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Observers are attached only after onCreate has finished, so all views are styled before
        // the first render. LiveData bound to this lifecycle delivers only while the activity is
        // started.
        viewModel.stateLiveData()
            .observe(
                this,
                object : Observer<ViewState> {
                    override fun onChanged(state: ViewState?) {
                        // Null states are dropped, so renderState always gets a value.
                        state?.let { renderState(it) }
                    }
                }
            )

        viewModel.eventLiveData()
            .observe(
                this,
                object : Observer<ReplyScreenAction> {
                    override fun onChanged(event: ReplyScreenAction?) {
                        // Null events are dropped as well.
                        event?.let { handleEvent(it) }
                    }
                }
            )
    }

    companion object {

        /**
         * Uses the shared new-message request code. The caller gets RESULT_OK after a successful
         * send, from the Initial branch of renderState.
         */
        fun launchForResult(
            context: Activity
        ) {
            context.startActivityForResult(
                Intent(
                    context,
                    BeaconSendMessageActivity::class.java
                ),
                BeaconActivity.getRequestCodeNewMessage()
            )
        }

        fun launch(
            context: Context
        ) {
            context.startActivity(Intent(context, BeaconSendMessageActivity::class.java))
        }

        /**
         * Marks the launch as root, which makes onCreate add close navigation.
         */
        fun launchAsRoot(
            context: Context
        ) {
            val intent = Intent(context, BeaconSendMessageActivity::class.java)
            intent.putExtra("com.melvinia.beacon.uiSEND_MESSAGE_ACTIVITY_IS_ROOT_KEY", true)
            context.startActivity(intent)
        }

        /**
         * Marks the launch as coming from articles, so the Up button simply finishes.
         */
        fun launchFromArticles(
            context: Context
        ) {
            val intent = Intent(context, BeaconSendMessageActivity::class.java)
            intent.putExtra("com.melvinia.beacon.uiOPENED_FROM_ARTICLES_SCREEN", true)
            context.startActivity(intent)
        }

        /**
         * Marks the launch as coming from a previous message, so the Up button simply finishes.
         */
        fun launchFromPreviousMessage(
            context: Context
        ) {
            val intent = Intent(context, BeaconSendMessageActivity::class.java)
            intent.putExtra("com.melvinia.beacon.uiOPENED_FROM_PREVIOUS_MESSAGE", true)
            context.startActivity(intent)
        }
    }
}
