/*
 * Turns end-of-list callbacks from EndlessScrollListener into LoadMore actions on the search
 * activity's view model, carrying the activity's current searchQuery and the page number the base
 * listener supplies.
 */
package com.melvinia.beacon.internal.domain.search

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.internal.common.scroll.EndlessScrollListener
import com.melvinia.beacon.internal.store.SearchAction

internal class LoadMoreScrollListener(
    val activity: BeaconSearchActivity,
    layoutManager: LinearLayoutManager
) : EndlessScrollListener(layoutManager) {
    override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
        activity.viewModel
            .dispatch(SearchAction.LoadMore(activity.searchQuery, page))
    }
}
