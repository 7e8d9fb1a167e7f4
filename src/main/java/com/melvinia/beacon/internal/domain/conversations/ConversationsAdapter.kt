/*
 * Shows a paginated list of conversation previews. The adapter inflates one item layout per row
 * and hands it to a view holder. The holder looks up its child views once, when it is built, then
 * in bind fills them from a preview and routes row clicks to the callback given to the adapter.
 * Holders are reused for other rows, so bind sets the visibility of the received label,
 * last-thread, info, thread-count and agent views on every branch.
 */
package com.melvinia.beacon.internal.domain.conversations

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melvinia.beacon.internal.common.BeaconColours
import com.melvinia.beacon.internal.common.BeaconStringResolver
import com.melvinia.beacon.internal.common.scroll.PaginatedAdapter
import com.melvinia.beacon.internal.common.widget.BeaconParticipantsView
import com.melvinia.beacon.internal.extensions.fromHtml
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.relativeTime
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.model.BeaconConversationPreview
import com.melvinia.beacon.ui.R

internal class ConversationsAdapter(
    itemClick: (BeaconConversationPreview) -> Unit,
    beaconColours: BeaconColours,
    private val stringResolver: BeaconStringResolver
) : PaginatedAdapter<BeaconConversationPreview>(itemClick, false, beaconColours) {

    /**
     * attachToRoot is false, so the parent is used only for layout parameters and the returned
     * view is not yet added to it.
     */
    override fun createItemViewHolder(parent: ViewGroup): PaginatedAdapter.BindingViewHolder<BeaconConversationPreview> {
        val layout = LayoutInflater.from(parent.context).inflate(getItemType(), parent, false)
        return ConversationViewHolder(
            layout,
            stringResolver
        )
    }

    /**
     * The layout resource id serves as the item view type, and createItemViewHolder inflates that
     * same id.
     */
    override fun getItemType(): Int = R.layout.hs_beacon_view_conversations_item

    class ConversationViewHolder(
        private val rootView: View,
        private val stringResolver: BeaconStringResolver
    ) : PaginatedAdapter.BindingViewHolder<BeaconConversationPreview>(rootView) {

        private val receivedLabel: TextView =
            rootView.findViewById(R.id.conversations_item_received)

        private val lastThreadView: TextView =
            rootView.findViewById(R.id.conversations_item_last_thread)

        private val firstThreadView: TextView =
            rootView.findViewById(R.id.conversations_item_first_thread)

        private val lastUpdatedView: TextView =
            rootView.findViewById(R.id.conversations_item_last_updated)

        private val lastUpdatedLabel: TextView =
            rootView.findViewById(R.id.conversations_item_last_updated_label)

        private val infoLayout: View =
            rootView.findViewById(R.id.conversations_info_layout)

        private val totalThreadsView: TextView =
            rootView.findViewById(R.id.conversations_item_total_threads)

        private val agentsView: BeaconParticipantsView =
            rootView.findViewById(R.id.conversations_item_agents)

        override fun bind(
            message: BeaconConversationPreview,
            itemClick: (BeaconConversationPreview) -> Unit
        ) {
            // Greeting and team name are joined by one space. For example, greeting "Hi" and team
            // "Ops" give "Hi Ops", and the span below covers indices 0 to 2, bolding only "Hi".
            val text = "${stringResolver.greeting()} ${stringResolver.teamName()}"

            val boldText = SpannableStringBuilder(text)
            // greeting() is called a second time for the span end, so it must return the same text
            // as above or the bold range shifts; EXCLUSIVE_INCLUSIVE means text inserted at the
            // span's end would also be bold.
            boldText.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                stringResolver.greeting().length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            receivedLabel.text = boldText

            lastUpdatedLabel.text = stringResolver.lastUpdatedText()

            // A null or blank subject falls back to the first thread's preview converted from
            // HTML, and to an empty string when that is missing, so a reused row never keeps stale
            // text.
            firstThreadView.text = if (message.subject.isNullOrBlank()) {
                message.firstThread?.preview?.fromHtml() ?: ""
            } else {
                message.subject
            }

            if (message.lastThread != null) {
                // Hidden here only provisionally; the received-label block near the end of bind
                // decides its final visibility from the first thread's creator.
                receivedLabel.hide()
                lastThreadView.show()
                infoLayout.show()

                // A last thread with no creator also hides the preview, so a preview is shown only
                // when someone other than the user wrote it.
                message.lastThread.createdBy?.let { createdBy ->
                    if (createdBy.isSelf) {
                        // Hide for self replies
                        lastThreadView.hide()
                    } else {
                        lastThreadView.text = message.lastThread.preview
                        lastThreadView.show()
                    }
                } ?: run {
                    lastThreadView.hide()
                }

                // The leading space separates the time from lastUpdatedLabel; relativeTime
                // receives the resolver's just-now text.
                lastUpdatedView.text =
                    " " + message.lastThread.createdAt.relativeTime(stringResolver.justNow())
            } else {
                infoLayout.hide()
                lastThreadView.hide()
            }

            // Set the total threads if there's a last thread
            if (message.lastThread != null) {
                totalThreadsView.show()
                totalThreadsView.text = message.threadCount.toString()
            } else {
                totalThreadsView.hide()
            }

            if (message.agents.isNotEmpty()) {
                // An empty agent list hides the view rather than passing it no participants.
                agentsView.setParticipants(message.agents)
                agentsView.show()
            } else {
                agentsView.hide()
            }

            // -- Received label --
            message.firstThread?.createdBy?.let { createdBy ->
                when {
                    // Started by self and nothing else in the conversation yet
                    createdBy.isSelf && message.lastThread == null -> receivedLabel.show()
                    // The last thread was written by someone else, so hide the label
                    createdBy.isSelf && message.lastThread?.createdBy?.isSelf == false -> {
                        receivedLabel.hide()
                    }

                    // Reached when the user started the conversation and the last thread's creator
                    // is null or the user, so the label shows.
                    createdBy.isSelf -> receivedLabel.show()
                    else -> receivedLabel.hide()
                }
            } ?: run {
                // No first thread, or it has no creator
                receivedLabel.hide()
            }

            // The listener is replaced on every bind, so a recycled row always reports the preview
            // it currently displays.
            rootView.setOnClickListener { itemClick(message) }
        }
    }
}
