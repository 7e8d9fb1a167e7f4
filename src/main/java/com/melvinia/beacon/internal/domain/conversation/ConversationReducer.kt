package com.melvinia.beacon.internal.domain.conversation

import com.melvinia.beacon.conversations.impl.ArticleRepository
import com.melvinia.beacon.message.attachment.ActionDispatcher
import com.melvinia.beacon.internal.core.data.BeaconDraftsProvider
import com.melvinia.beacon.internal.extensions.formatForConversationTitle
import com.melvinia.beacon.internal.model.BeaconAgent
import com.melvinia.beacon.internal.model.BeaconConversationThread
import com.melvinia.beacon.internal.model.BeaconConversationType
import com.melvinia.beacon.internal.model.BeaconConversationUI
import com.melvinia.beacon.internal.model.BeaconThreadAuthor
import com.melvinia.beacon.internal.model.BeaconThreadInfo
import com.melvinia.beacon.internal.model.BeaconThreadUI
import com.melvinia.beacon.internal.model.BeaconTranscriptEvent
import com.melvinia.beacon.internal.store.AttachmentAction
import com.melvinia.beacon.internal.store.BaseMiddleware
import com.melvinia.beacon.internal.store.ConversationRequest
import com.melvinia.beacon.internal.store.ConversationResult
import com.melvinia.beacon.internal.store.ConversationResult.ConversationError
import com.melvinia.beacon.internal.store.StoreAction
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.internal.store.ViewState.ConversationsLoading
import com.melvinia.beacon.internal.store.ViewState.ErrorState
import com.melvinia.beacon.internal.store.ViewState.IdleState
import com.melvinia.beacon.internal.store.ViewState.LoadingState
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ConversationReducer(
    private val repository: ArticleRepository,
    private val attachmentReducer: ActionDispatcher,
    private val draftsProvider: BeaconDraftsProvider,
    private val uiContext: CoroutineContext = Dispatchers.Main,
    private val ioContext: CoroutineContext = Dispatchers.IO
) : BaseMiddleware() {

    private lateinit var conversationId: String

    override fun reduce(action: StoreAction, previousState: ViewState) {
        when (action) {
            is ConversationRequest.GetConversation -> GlobalScope.launch(uiContext) {
                loadConversation(
                    action.conversationId
                )
            }
            is ConversationRequest.GetMoreConversationThreads -> GlobalScope.launch(uiContext) {
                loadThreadsPage(action.conversationId, action.page)
            }
            is AttachmentAction -> attachmentReducer.dispatch(action) { attachmentsViewState: AttachmentAction, _: String ->
                this@ConversationReducer.dispatch(attachmentsViewState)
            }
            else -> dispatch(IdleState)
        }
    }

    private suspend fun loadThreadsPage(conversationId: String, page: Int) {
        try {
            dispatch(ConversationsLoading)
            // The result state is published from the io context
            withContext(ioContext) {
                val paginatedThreads =
                    repository.fetchConversationThreads(conversationId = conversationId, page = page)

                val mappedThreads = mapThreads(paginatedThreads.items)
                dispatch(
                    ConversationResult.MoreThreads(
                        threads = mappedThreads,
                        hasMoreThreads = paginatedThreads.paging.hasMore()
                    )
                )
            }
        } catch (e: Throwable) {
            // A page failure reports ErrorState, while a full conversation load reports
            // ConversationError.
            dispatch(ErrorState(e))
        }
    }

    private suspend fun loadConversation(conversationId: String) {
        try {
            dispatch(LoadingState)
            // Unlike a page load, the result is published back on uiContext after the io work
            // returns.
            val conversationUI = withContext(ioContext) {
                assembleConversation(conversationId)
            }
            dispatch(ConversationResult.Conversation(conversationUI))
        } catch (e: Throwable) {
            dispatch(ConversationError(e))
        }
    }

    private suspend fun assembleConversation(conversationId: String): BeaconConversationUI {
        // The id is stored before the fetch, so it is set even when fetchConversation throws, and it
        // is read again for the draft lookup.
        this.conversationId = conversationId
        val conversation = repository.fetchConversation(conversationId = this.conversationId)

        val threadInfo = BeaconThreadInfo(
            conversationId = conversation.id,
            startedTimestamp = conversation.firstThread.createdAt.formatForConversationTitle()
        )

        val mappedThreads = mapThreads(conversation.threads)

        val shouldShowReply = draftsProvider.conversationHasDraft(this.conversationId)

        // For example, a threadCount of 12 with 10 threads returned gives true; 10 of 10 gives
        // false.
        val hasMoreThreads = conversation.threadCount > conversation.threads.size

        return BeaconConversationUI(
            subject = if (conversation.subject.isNullOrBlank()) {
                conversation.firstThread.createdAt.formatForConversationTitle()
            } else {
                conversation.subject
            },
            threadInfo = threadInfo,
            threadList = mappedThreads,
            shouldShowReply = shouldShowReply,
            hasMoreThreads = hasMoreThreads
        )
    }

    private fun mapThreads(threads: List<BeaconConversationThread>): List<BeaconThreadUI> {
        val result = mutableListOf<BeaconThreadUI>()

        threads.sortedWith(ThreadComparator()).forEach {
            // Only message threads map one to one. A transcript thread expands into one item per
            // event, and other threads without a transcript are dropped, so the result size can
            // differ from the input.
            if (it.type == BeaconConversationType.message) {
                val author = when {
                    // Once the null check fails, createdBy is smart-cast to non-null for the
                    // branches below.
                    it.createdBy == null -> BeaconThreadAuthor.Unknown
                    it.createdBy.isSelf -> BeaconThreadAuthor.Self
                    else -> BeaconThreadAuthor.Customer(
                        initials = it.createdBy.initials,
                        fullName = it.createdBy.name,
                        image = it.createdBy.image
                    )
                }

                val mappedThread = BeaconThreadUI(
                    body = it.body,
                    author = author,
                    createdAt = it.createdAt,
                    attachments = it.attachments
                )
                result.add(mappedThread)
            } else if (it.transcript != null) {
                // Events keep their transcript order and are not sorted again by the comparator.
                it.transcript.events.forEach { event ->
                    val mappedThread = mapTranscriptEvent(event, it.transcript.agents)
                    result.add(mappedThread)
                }
            }
        }

        return result
    }

    private fun mapTranscriptEvent(
        event: BeaconTranscriptEvent,
        list: List<BeaconAgent>
    ): BeaconThreadUI {
        val author: BeaconThreadAuthor

        if (!event.author.isSelf) {
            // The event's author must be one of the transcript's agents
            val agent = list.firstOrNull { it.id == event.author.id }!!
            author = BeaconThreadAuthor.Customer(
                initials = agent.initials,
                fullName = agent.name,
                image = agent.image
            )
        } else {
            author = BeaconThreadAuthor.Self
        }

        return BeaconThreadUI(
            body = event.body,
            author = author,
            createdAt = event.createdAt,
            attachments = event.attachments
        )
    }
}
