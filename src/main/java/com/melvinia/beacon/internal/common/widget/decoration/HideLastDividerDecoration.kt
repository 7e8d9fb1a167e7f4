/*
 * RecyclerView decoration that reserves space under each item for the theme's list divider and
 * draws it there, except for the item isLastItem picks. The drawable is read once from the theme.
 * If it is missing, no offsets are added and nothing is drawn. getItemOffsets reserves the
 * divider's intrinsic height at each item's bottom, and onDraw paints into that strip.
 */
package com.melvinia.beacon.internal.common.widget.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Item decoration that includes bottom dividers for items,
 * excluding the last item.
 */
internal class HideLastDividerDecoration(context: Context) : RecyclerView.ItemDecoration() {

    /**
     * Scratch rect reused for each child's decorated bounds in onDraw.
     */
    private val bounds = Rect()

    private var divider: Drawable? = null

    init {
        val typedArray = context.obtainStyledAttributes(ATTRIBUTES)
        divider = typedArray.getDrawable(0)

        if (divider == null) {
            Log.w(
                "HideLastDivDecoration",
                "@android:attr/listDivider was not set in the theme used for this " +
                    "DividerItemDecoration. Please set that attribute all call setDrawable()"
            )
        }

        // Recycled after the drawable is read, as TypedArray requires.
        typedArray.recycle()
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.layoutManager == null || divider == null) {
            return
        }

        c.save()
        val left: Int
        val right: Int

        // With clipToPadding, dividers span only the padded width and drawing is clipped to the
        // padded area; otherwise they span the full width.
        if (parent.clipToPadding) {
            left = parent.paddingLeft
            right = parent.width - parent.paddingRight
            c.clipRect(
                left,
                parent.paddingTop,
                right,
                parent.height - parent.paddingBottom
            )
        } else {
            left = 0
            right = parent.width
        }

        val childCount = parent.childCount

        var child: View
        for (i in 0 until childCount) {
            child = parent.getChildAt(i)
            if (isLastItem(child, parent)) {
                continue
            }
            parent.getDecoratedBoundsWithMargins(child, bounds)
            // The divider fills the bottom strip of the decorated bounds and moves with
            // translationY. For example, a bottom of 200, translationY 4.6 and a 2 px divider give
            // bottom 205 and top 203.
            val bottom = bounds.bottom + Math.round(child.translationY)
            val top = bottom - (divider?.intrinsicHeight ?: 0)

            divider?.setBounds(left, top, right, bottom)
            divider?.draw(c)
        }

        c.restore()
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        if (divider == null) {
            outRect.set(0, 0, 0, 0)
            return
        }

        // No offset for the last item, matching onDraw, which skips it.
        if (isLastItem(view, parent)) {
            outRect.set(0, 0, 0, 0)
            return
        }

        outRect.set(0, 0, 0, divider?.intrinsicHeight ?: 0)
    }

    companion object {
        private val ATTRIBUTES = intArrayOf(
            android.R.attr.listDivider
        )

        private fun isLastItem(view: View, recyclerView: RecyclerView): Boolean {
            val adapter = recyclerView.adapter
            val position = recyclerView.getChildAdapterPosition(view)
            // With a reversed LinearLayoutManager the last item is at adapter position 0;
            // otherwise it is the one at itemCount - 1.
            val isLastItem = if (recyclerView.layoutManager is LinearLayoutManager &&
                (recyclerView.layoutManager as LinearLayoutManager).reverseLayout
            ) {
                position == 0
            } else {
                adapter != null && position == adapter.itemCount - 1
            }
            if (isLastItem) {
                return true
            }
            return false
        }
    }
}
