/*
 * A horizontal scroll view that snaps by one item per swipe. It expects a single LinearLayout
 * child whose items all share the first item's width. When the finger lifts, it compares scrollX
 * with the active item's offset, steps the index by at most one, smooth-scrolls there and consumes
 * the event. Cases with no step fall back to normal scrolling.
 */
package com.selvolio.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout

class SnappableHorizontalScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : HorizontalScrollView(context, attrs, defStyleAttr) {
    /**
     * Always stays between 0 and itemCount - 1, because both compute functions clamp.
     */
    private var activeItemIndex = 0

    private val linearLayout: LinearLayout
        get() {
            return getChildAt(0) as LinearLayout
        }

    private val scrollableItemCount: Int
        get() {
            return linearLayout.childCount
        }

    private val scrollableWidth: Int
        get() = linearLayout.measuredWidth

    /**
     * Every item is assumed to have this width, so item i sits at offset i * childWidth.
     */
    private val childWidth: Int
        get() {
            val firstChild = linearLayout.getChildAt(0)
            return firstChild.measuredWidth
        }


    init {

        setOnTouchListener { v, event ->

            if (event.action == MotionEvent.ACTION_UP) {

                val potentialNewItemIndex: Int

                // scroll to the previous or next item, if appropriate
                if (activeItemIndex == 0) {
                    // On the first item, any positive scroll means the content was dragged left,
                    // so it advances.
                    potentialNewItemIndex = if (scrollX > 0) {
                        computeRightToLeftSwipeIndex()
                    } else {
                        -1
                    }
                } else if (activeItemIndex == scrollableItemCount - 1) {
                    // On the last item the offset is taken from the remaining scroll room: with
                    // content 900, view 300 and scrollX 500, the room is 100 > 0, so it steps
                    // back.
                    potentialNewItemIndex = if (scrollableWidth - measuredWidth - scrollX > 0) {
                        computeLeftToRightSwipeIndex()
                    } else {
                        -1
                    }
                } else if (scrollX < activeItemIndex * childWidth) {
                    potentialNewItemIndex = computeLeftToRightSwipeIndex()
                } else if (scrollX > activeItemIndex * childWidth) {
                    potentialNewItemIndex = computeRightToLeftSwipeIndex()
                } else {
                    potentialNewItemIndex = -1
                }

                if (potentialNewItemIndex != -1) {
                    activeItemIndex = potentialNewItemIndex
                    smoothScrollTo(activeItemIndex * childWidth, 0)
                    // Consuming ACTION_UP stops the base class from flinging past the snapped
                    // item.
                    return@setOnTouchListener true
                }
            }
            false
        }
    }

    /**
     * Clamps at the last item, so a swipe there returns the same index and only re-snaps.
     */
    private fun computeRightToLeftSwipeIndex(): Int {
        return if (activeItemIndex < scrollableItemCount - 1) {
            activeItemIndex + 1
        } else {
            activeItemIndex
        }
    }

    private fun computeLeftToRightSwipeIndex(): Int {
        return if (activeItemIndex > 0) {
            activeItemIndex - 1
        } else {
            activeItemIndex
        }
    }
}
