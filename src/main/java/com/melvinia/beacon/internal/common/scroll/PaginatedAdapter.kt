/*
 * Backs a RecyclerView with a growing list of items plus an optional trailing loading row.
 * Subclasses supply the item view type and the item view holder. The loadingMore flag adds one to
 * the count, so the last position maps to the loading layout, and the create and bind steps branch
 * on that view type. Callers append pages with addItems and wrap each fetch in showLoading and
 * hideLoading.
 */
package com.melvinia.beacon.internal.common.scroll

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.melvinia.beacon.internal.common.BeaconColours
import com.melvinia.beacon.internal.extensions.applyBeaconColor
import com.melvinia.beacon.ui.R

internal abstract class PaginatedAdapter<T>(
    private val itemClick: (T) -> Unit,
    private val infiniteScroll: Boolean,
    private val beaconColours: BeaconColours
) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    private val items = mutableListOf<T>()
    private var loadingMore = false

    fun showLoading() {
        loadingMore = true
        // With the flag set, itemCount already includes the new row, so itemCount - 1 is its
        // position. For example, 10 items give position 10.
        notifyItemInserted(itemCount - 1)
    }

    fun hideLoading() {
        loadingMore = false
        // With the flag cleared, itemCount no longer counts the loading row and is its position.
        notifyItemRemoved(itemCount)
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        // Any position that is not the loading row indexes straight into items.
        if (getItemViewType(position) == getItemType()) {
            val item = items[position]
            (holder as BindingViewHolder<T>).bind(item, itemClick)
        } else {
            val loadingViewHolder = holder as LoadingViewHolder
            loadingViewHolder.applyColours()
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Only the last position counts as the loading row, and only while loading. Its layout id
        // doubles as its view type.
        return if (loadingMore && position == itemCount - 1) {
            R.layout.hs_beacon_view_list_loading_more_item
        } else {
            getItemType()
        }
    }

    abstract fun getItemType(): Int

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // Any view type other than getItemType() gets the loading layout.
        return if (viewType == getItemType()) {
            createItemViewHolder(parent)
        } else {
            val view = layoutInflater.inflate(
                R.layout.hs_beacon_view_list_loading_more_item, parent, false
            )
            LoadingViewHolder(view, beaconColours)
        }
    }

    override fun getItemCount(): Int {
        // Adds one row while loading more.
        return items.size + if (loadingMore) 1 else 0
    }

    abstract fun createItemViewHolder(
        parent: ViewGroup
    ): BindingViewHolder<T>

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun addItems(moreResults: List<T>) {
        // With at most one row before the add, the whole list is refreshed. Otherwise, e.g. with
        // 10 rows and 5 new items, lastCount is 9 and positions 10 to 14 are announced as
        // inserted.
        val lastCount = itemCount - 1
        items.addAll(moreResults)
        if (lastCount <= 0) {
            notifyDataSetChanged()
        } else {
            notifyItemRangeInserted(lastCount + 1, moreResults.size)
        }
    }

    /**
     * Returns the backing mutable list itself, so changes made through it skip the notify calls.
     */
    fun getItems() = items

    abstract class BindingViewHolder<U>(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        abstract fun bind(
            item: U,
            onClick: (U) -> Unit
        )
    }

    class LoadingViewHolder(view: View, private val beaconColours: BeaconColours) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {

        private val progressBar = itemView.findViewById<ProgressBar>(R.id.beacon_list_loading)

        fun applyColours() {
            // Shows an indeterminate spinner tinted with the Beacon colours.
            progressBar.isIndeterminate = true
            progressBar.applyBeaconColor(beaconColours)
        }
    }
}
