package com.melvinia.beacon.internal.common.scroll

/**
 * Asks for the next page once the last visible item comes within visibleThreshold of the end.
 */
abstract class EndlessScrollListener(layoutManager: androidx.recyclerview.widget.LinearLayoutManager) :
    androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private val visibleThreshold = 3

    // The current offset index of data you have loaded
    private var page = 0
    // The total number of items in the data set after the last load
    private var previousTotal = 0
    // True if we are still waiting for the last set of data to load.
    private var loading = false
    // Sets the starting page index
    private val startPage = 1
    // RecyclerView's LayoutManager
    private val layoutManager: androidx.recyclerview.widget.LinearLayoutManager = layoutManager

    private var enabled = true

    abstract fun onLoadMore(
        page: Int,
        totalItemsCount: Int,
        view: androidx.recyclerview.widget.RecyclerView?
    )

    fun finishLoading() {
        this.loading = false
    }

    fun disable() {
        loading = false
        // Stays off until reset() is called.
        enabled = false
    }

    fun reset() {
        page = startPage
        previousTotal = 0
        loading = false
        enabled = true
    }

    override fun onScrolled(view: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
        val totalItemCount = layoutManager.itemCount
        val lastVisibleItemPos = layoutManager.findLastVisibleItemPosition()
        val canLoad = view.adapter != null && enabled && !loading &&
                (lastVisibleItemPos + visibleThreshold > totalItemCount)
        // Adapters with 3 or fewer items never request more pages.
        if (canLoad && view.adapter!!.itemCount > visibleThreshold) {
            page++
            onLoadMore(page, totalItemCount, view)
            // Blocks further requests until finishLoading(), disable() or reset() is called.
            loading = true
        }
    }
}
