package com.melvinia.beacon.internal.domain.conversation

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.os.PersistableBundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.melvinia.beacon.di.BeaconQualifierKey
import com.melvinia.beacon.internal.common.BeaconActivity
import com.melvinia.beacon.internal.common.scroll.EndlessScrollListener
import com.melvinia.beacon.internal.common.widget.BeaconDataView
import com.melvinia.beacon.internal.common.widget.decoration.HideLastDividerDecoration
import com.melvinia.beacon.internal.common.widget.refreshlayout.DelegatedSwipeRefreshLayout
import com.melvinia.beacon.internal.common.widget.refreshlayout.ViewDelegate
import com.melvinia.beacon.internal.core.model.BeaconNotification
import com.melvinia.beacon.internal.domain.conversation.reply.BeaconComposeReplyActivity
import com.melvinia.beacon.internal.extensions.applyBeaconColor
import com.melvinia.beacon.internal.extensions.applyBeaconTextColour
import com.melvinia.beacon.internal.extensions.finishWithResult
import com.melvinia.beacon.internal.extensions.getIntentStringExtra
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.hideKeyboard
import com.melvinia.beacon.internal.extensions.openFile
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.model.BeaconConversationPreview
import com.melvinia.beacon.internal.model.BeaconThreadUI
import com.melvinia.beacon.internal.store.AttachmentAction
import com.melvinia.beacon.internal.store.AttachmentStoreAction
import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.ConversationRequest
import com.melvinia.beacon.internal.store.ConversationResult
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.ui.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named

internal class BeaconConversationActivity : BeaconActivity() {

    companion object {
        fun start(activity: Activity, message: BeaconConversationPreview) {
            val intent = Intent(activity, BeaconConversationActivity::class.java)
            // This key must match the one read back by getIntentStringExtra throughout this class.
            intent.putExtra("com.melvinia.beacon.EXTRA_MESSAGE", message.id)
            // onActivityResult here only handles BeaconComposeReplyActivity.requestCode, so the
            // result of this request code is left to the caller.
            activity.startActivityForResult(intent, 100)
        }

        fun createIntent(
            context: Context,
            notification: BeaconNotification
        ): Intent {
            val intent = Intent(context, BeaconConversationActivity::class.java)
            // If this activity is already in the task, CLEAR_TOP closes the activities above it
            // instead of stacking another copy on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("com.melvinia.beacon.EXTRA_MESSAGE", notification.conversationId)
            return intent
        }
    }

    private val viewModel: BeaconViewModel by viewModel(named(BeaconQualifierKey.CONVERSATION.name))

    private val dataView by lazy { findViewById<BeaconDataView>(R.id.beacon_data_view) }

    private val conversationTitle by lazy { findViewById<TextView>(R.id.conversation_title) }

    private val openReplyButton by lazy { findViewById<Button>(R.id.beacon_open_reply) }

    private val refreshLayout by lazy { findViewById<DelegatedSwipeRefreshLayout>(R.id.conversation_refresh_layout) }

    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.beacon_data_recycler_view) }

    private val conversationAdapter by lazy {
        ConversationThreadDelegate(
            getIntentStringExtra("com.melvinia.beacon.EXTRA_MESSAGE"),
            { attachment, conversationId ->
                viewModel.dispatch(
                    AttachmentStoreAction.DownloadAttachment(
                        conversationId = conversationId,
                        attachment = attachment,
                        downloadFile = applicationContext.cacheDir
                    )
                )
            },
            beaconColours = colours,
            stringResolver = stringResolver
        )
    }

    /**
     * This is true only while a full conversation request is pending. It is cleared on either
     * Conversation or ConversationError, and page loads never touch it.
     */
    private var isLoading: Boolean = false

    private lateinit var moreItemsScrollListener: EndlessScrollListener

    /**
     * The listener and adapter are reset first because the Conversation result only appends
     * threads. Without the clear, a refresh or retry would add the whole conversation twice.
     */
    private fun loadConversation() {
        isLoading = true
        moreItemsScrollListener.reset()
        conversationAdapter.clear()
        viewModel.dispatch(
            ConversationRequest.GetConversation(getIntentStringExtra("com.melvinia.beacon.EXTRA_MESSAGE"))
        )
    }

    // Requests the given page of older threads; used by the scroll listener
    fun loadMoreThreads(page: Int) {
        viewModel.dispatch(
            ConversationRequest.GetMoreConversationThreads(getIntentStringExtra("com.melvinia.beacon.EXTRA_MESSAGE"), page)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_conversation)

        refreshLayout.setOnRefreshListener { loadConversation() }

        refreshLayout.viewDelegate = object : ViewDelegate {
            // Pull-to-refresh only starts when the data view cannot scroll further up. Otherwise
            // the gesture scrolls the list.
            override fun canChildScrollUp(): Boolean {
                return dataView.canScrollUp()
            }
        }

        dataView.showAdapter(conversationAdapter)
        recyclerView.apply {
            addItemDecoration(HideLastDividerDecoration(context))
            isClickable = false
            scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            (layoutManager as LinearLayoutManager).let {
                // The listener must be assigned here, before onResume or a refresh can call
                // loadConversation, because loadConversation calls reset() on it.
                moreItemsScrollListener = ConversationScrollListener(this@BeaconConversationActivity, it)
                addOnScrollListener(moreItemsScrollListener)
            }
            (layoutManager as LinearLayoutManager).apply {
                // With reverseLayout, position 0 is laid out at the bottom, so the
                // scrollToPosition(0) after a full load leaves the list at its bottom edge.
                stackFromEnd = true
                reverseLayout = true
            }

            // Removing the layout animation stops the items from animating in again on every
            // reload.
            layoutAnimation = null
        }

        refreshLayout.setColorSchemeColors(primaryColor)

        findViewById<ImageView>(R.id.conversationCloseImage)
            .setOnClickListener { finishWithResult(Activity.RESULT_OK) }

        openReplyButton.setOnClickListener {
            BeaconComposeReplyActivity.start(this, getIntentStringExtra("com.melvinia.beacon.EXTRA_MESSAGE"))
            overridePendingTransition(R.anim.hs_beacon_slide_in_up, R.anim.hs_beacon_slide_out_up)
        }

        viewModel.stateLiveData().observe(this, Observer { state ->
            state?.let { handleState(it) }
        })
    }

    override fun onResume() {
        super.onResume()
        // Both conditions are needed. Threads restored in onRestoreInstanceState (which runs
        // before onResume) fill the adapter and skip the request. isLoading stops a second full
        // request while one is still outstanding.
        if (conversationAdapter.getItems().isEmpty() && !isLoading) {
            loadConversation()
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)

        savedInstanceState?.let { instance ->
            instance.getParcelableArrayList<BeaconThreadUI>("com.melvinia.beacon.SAVE_CONVERSATION")?.let { threadList ->
                conversationAdapter.clear()
                conversationAdapter.addItems(threadList)
            }
        }
    }

    fun handleState(newState: ViewState) {
        when (newState) {
            is ConversationResult.Conversation -> {
                setupContent()

                isLoading = false
                refreshLayout.isRefreshing = false
                conversationTitle.text = newState.conversation.subject
                // Endless scrolling stays off once the server reports no older threads. Only a
                // later reset in loadConversation turns it back on.
                if (!newState.conversation.hasMoreThreads) {
                    moreItemsScrollListener.disable()
                }

                conversationAdapter.addItems(newState.conversation.threadList)

                dataView.showList()
                if (conversationAdapter.itemCount > 0) {
                    recyclerView.scrollToPosition(0)
                }

                updateReplyButton(newState.conversation.shouldShowReply)
            }
            is ConversationResult.MoreThreads -> {
                conversationAdapter.hideLoading()
                // finishLoading must run for every page result so the listener can request the
                // next page.
                moreItemsScrollListener.finishLoading()

                if (!newState.hasMoreThreads) {
                    moreItemsScrollListener.disable()
                }

                conversationAdapter.addItems(newState.threads)
            }
            is ViewState.LoadingState -> {
                // While the swipe indicator is showing, it already signals the load, so the
                // full-screen loading view is skipped.
                if (!refreshLayout.isRefreshing) {
                    dataView.showLoading()
                }
            }
            is ConversationResult.ConversationError -> {
                refreshLayout.isRefreshing = false
                isLoading = false

                dataView.showError(newState) {
                    loadConversation()
                }

                // The error view replaces the list, so the keyboard and reply button are hidden
                // until a retry succeeds.
                dataView.hideKeyboard()
                openReplyButton.hide()
            }
            is AttachmentAction.DownloadingThreadAttachment -> {
                Snackbar
                    .make(
                        recyclerView,
                        stringResolver.attachmentViewDownloading(newState.attachment.filename),
                        Snackbar.LENGTH_LONG
                    )
                    .show()
            }
            is AttachmentAction.DownloadThreadAttachment -> {
                // This sends the same download action as the adapter's attachment click callback.
                viewModel.dispatch(
                    AttachmentStoreAction.DownloadAttachment(
                        conversationId = newState.conversationId,
                        attachment = newState.attachment,
                        downloadFile = applicationContext.cacheDir
                    )
                )
            }
            is AttachmentAction.DownloadedThreadAttachment -> {
                openFile(newState.downloadedFile) { e ->
                    val hasNoAppInstalled = e is ActivityNotFoundException
                    Snackbar
                        .make(
                            dataView,
                            if (hasNoAppInstalled) {
                                stringResolver.attachmentViewCantOpen()
                            } else {
                                stringResolver.attachmentViewError()
                            },
                            Snackbar.LENGTH_LONG
                        )
                        .show()
                }
            }
            is AttachmentAction.DownloadingError -> {
                Snackbar
                    .make(dataView, newState.throwable.localizedMessage, Snackbar.LENGTH_LONG)
                    .show()
            }
            is ViewState.ConversationsLoading -> {
                conversationAdapter.showLoading()
            }
            is ViewState.ErrorState -> {
                conversationAdapter.hideLoading()
                moreItemsScrollListener.finishLoading()
                Snackbar
                    .make(recyclerView, stringResolver.moreConversationsError(), Snackbar.LENGTH_LONG)
                    .show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A sent reply marks this screen's own result as RESULT_OK and reloads the thread list.
        // resultDone and resultLogout only restyle the button, and only resultDone shows "continue
        // writing".
        if (requestCode == BeaconComposeReplyActivity.requestCode && resultCode == Activity.RESULT_OK) {
            Snackbar.make(dataView, stringResolver.toastMessageSuccess(), Snackbar.LENGTH_LONG).show()
            setResult(Activity.RESULT_OK)
            loadConversation()
        } else if (requestCode == BeaconComposeReplyActivity.requestCode &&
            (resultCode == BeaconComposeReplyActivity.resultSent ||
                    resultCode == BeaconComposeReplyActivity.resultDismissed)
        ) {
            updateReplyButton(resultCode == BeaconComposeReplyActivity.resultSent)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun updateReplyButton(continueWriting: Boolean) {
        if (continueWriting) {
            openReplyButton.text = stringResolver.conversationContinueWriting()
            openReplyButton.setTextColor(
                ContextCompat.getColor(
                    baseContext,
                    R.color.hs_beacon_conversation_continue_writing_text_color
                )
            )
            openReplyButton.setBackgroundResource(R.drawable.hs_beacon_continue_writing_bg)
            openReplyButton.backgroundTintList = null
        } else {
            openReplyButton.text = stringResolver.conversationReply()
            openReplyButton.setBackgroundResource(R.drawable.hs_beacon_button_default)
            openReplyButton.applyBeaconColor(colours)
            openReplyButton.applyBeaconTextColour(colours)
        }

        // The button is shown in both branches because the error state may have hidden it.
        openReplyButton.show()
    }

    override fun setupContent() {
        // The button starts with the plain reply label, and updateReplyButton then switches it to
        // "continue writing" when a draft exists.
        openReplyButton.text = stringResolver.conversationReply()
    }

    override fun onBackPressed() {
        // Back reports RESULT_OK, the same as the close button, so the caller sees both exits
        // alike.
        finishWithResult(Activity.RESULT_OK)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // This key must match the one read in onRestoreInstanceState.
        outState?.putParcelableArrayList(
            "com.melvinia.beacon.SAVE_CONVERSATION",
            conversationAdapter.getItems() as ArrayList<out Parcelable>
        )
        super.onSaveInstanceState(outState)
    }
}
