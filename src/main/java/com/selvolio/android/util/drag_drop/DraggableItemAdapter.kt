/*
 * Declares three callbacks an adapter implements for dragging list items: pick-up, position moves,
 * and drop.
 */
package com.selvolio.android.util.drag_drop

import androidx.recyclerview.widget.RecyclerView

interface DraggableItemAdapter {

    fun onPickUpItem(viewHolder: RecyclerView.ViewHolder)

    fun onMove(fromPosition: Int, toPosition: Int)

    fun onDropItem(viewHolder: RecyclerView.ViewHolder)
}
