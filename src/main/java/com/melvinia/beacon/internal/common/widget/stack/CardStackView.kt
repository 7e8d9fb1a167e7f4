/*
 * Displays position 0 of an article adapter, and redraws it through the registered observer
 * whenever the adapter reports a change.
 */
package com.melvinia.beacon.internal.common.widget.stack

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.widget.FrameLayout
import com.melvinia.beacon.internal.domain.article.ArticleAdapter

/**
 * Shows the top card of its adapter's stack (position 0); the card below shows once the top one is
 * removed.
 */
internal class CardStackView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private lateinit var adapter: ArticleAdapter

    private val observer = object : DataSetObserver() {
        override fun onChanged() = showTopCard()
        override fun onInvalidated() = showTopCard()
    }

    fun setAdapter(adapter: ArticleAdapter) {
        this.adapter = adapter
        adapter.registerDataSetObserver(observer)
        showTopCard()
    }

    private fun showTopCard() {
        // The current child is passed as convertView, and ArticleAdapter rebinds a view it is
        // given. So while the stack stays non-empty the same card stays, rebound to the new top
        // article, and views are swapped only when the stack empties or fills.
        val top = if (adapter.isEmpty) null else adapter.getView(0, getChildAt(0), this)
        if (top !== getChildAt(0)) {
            removeAllViews()
            top?.let { addView(it) }
        }
    }
}
