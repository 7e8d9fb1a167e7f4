/*
 * Adapter that shows article search results in a paginated list. The base adapter receives the
 * click callback, a false flag and the colours, and asks this class for a single item layout and a
 * holder built from it. Each holder looks up its title and preview views once. On bind, it fills
 * those views and sends a click anywhere on the row to the callback with that row's article.
 */
package com.melvinia.beacon.internal.domain.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melvinia.beacon.internal.common.BeaconColours
import com.melvinia.beacon.internal.common.scroll.PaginatedAdapter
import com.melvinia.beacon.internal.core.model.BeaconArticleSearch
import com.melvinia.beacon.internal.extensions.bindPreviewText
import com.melvinia.beacon.ui.R

internal class SearchResultsAdapter(
    itemClick: (BeaconArticleSearch) -> Unit,
    beaconColours: BeaconColours
) : PaginatedAdapter<BeaconArticleSearch>(itemClick, false, beaconColours) {

    override fun getItemType(): Int = R.layout.hs_beacon_view_search_item

    override fun createItemViewHolder(parent: ViewGroup): BindingViewHolder<BeaconArticleSearch> {
        val inflater = LayoutInflater.from(parent.context)
        // Passing false keeps the row unattached to parent, because the list adds it itself.
        val itemView = inflater.inflate(getItemType(), parent, false)
        return SearchResultViewHolder(
            itemView
        )
    }

    class SearchResultViewHolder(private val view: View) : BindingViewHolder<BeaconArticleSearch>(view) {

        private val titleView: TextView = view.findViewById(R.id.article_title)
        private val previewView: TextView = view.findViewById(R.id.article_preview)

        override fun bind(
            articleSearch: BeaconArticleSearch,
            itemClick: (item: BeaconArticleSearch) -> Unit
        ) {
            titleView.text = articleSearch.name
            bindPreviewText(articleSearch.preview, previewView)

            // The listener is replaced on every bind, so a recycled row reports the article it
            // currently shows.
            view.setOnClickListener { itemClick(articleSearch) }
        }
    }
}
