/*
 * Wraps children into horizontal row layouts, each holding at most the configured number of
 * columns. rowLayouts mirrors the rows added to this layout, and its last entry receives new
 * views. removeAllViews resets the layout to one empty row, so there is always a row to add to.
 */
package com.selvolio.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.selvolio.android.R

/**
 * Custom LinearLayout that organizes its children into rows, where the number of items per
 * row is defined globally, in "core_column_count".
 */
class GridableLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private val numberOfColumns = context.resources.getInteger(R.integer.core_column_count)
    private val rowLayouts = mutableListOf<LinearLayout>()

    /**
     * Starts with one empty row so that needNewRow's call to last() never meets an empty list.
     */
    init {
        generateRowLayout().let {
            rowLayouts.add(it)
            super.addView(it)
        }
    }

    override fun addView(view: View) {
        // Width is read when the view is added; before layout it is 0, so the items get zero
        // width. A width of 1080 with 3 columns gives 360 px per item.
        view.layoutParams = LayoutParams(width / numberOfColumns, LayoutParams.WRAP_CONTENT)

        // With 3 columns, the fourth view finds 3 children in the last row and starts a new row.
        if (needNewRow(rowLayouts, numberOfColumns)) {
            val rowLayout = generateRowLayout()
            rowLayout.addView(view)
            rowLayouts.add(rowLayout)
            super.addView(rowLayout)
        } else {
            rowLayouts.last().addView(view)
        }
    }

    override fun removeAllViews() {
        val rowLayout = generateRowLayout()
        rowLayouts.clear()
        rowLayouts.add(rowLayout)

        // super is used so the removal and the fresh row bypass this class's overrides.
        super.removeAllViews()
        super.addView(rowLayout)
    }

    private fun generateRowLayout(): LinearLayout {
        return LinearLayout(context).apply {
            orientation = HORIZONTAL
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            (layoutParams as LayoutParams).gravity = Gravity.CENTER
        }
    }

    companion object {
        internal fun needNewRow(currentRows: List<LinearLayout>, numberOfColumns: Int): Boolean {
            // True once the last row already holds numberOfColumns or more children.
            return currentRows.last().childCount >= numberOfColumns
        }
    }
}
