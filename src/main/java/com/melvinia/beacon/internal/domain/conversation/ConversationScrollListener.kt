/*
 * Turns the endless-scroll callback on the conversation's thread list into a request to the
 * activity for that page of older threads. The item count and view that the callback passes are
 * not used.
 */
package com.melvinia.beacon.internal.domain.conversation

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.internal.common.scroll.EndlessScrollListener

/**
 * Asks the conversation screen for the next page of older threads.
 */
internal class ConversationScrollListener(
    private val activity: BeaconConversationActivity,
    layoutManager: LinearLayoutManager
) : EndlessScrollListener(layoutManager) {
    override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
        activity.loadMoreThreads(page)
    }
}
