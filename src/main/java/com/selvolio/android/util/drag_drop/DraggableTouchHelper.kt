/*
 * Forwards ItemTouchHelper's drag events to the adapter: the pick-up from onSelectedChanged, each
 * swap from onMove and the drop from clearView, which also runs after a drag that never moved.
 */
package com.selvolio.android.util.drag_drop

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Long-press drag in every direction, no swipe: tells the adapter when an item is picked up, each step it moves and
 * when it is dropped.
 */
class DraggableTouchHelper(private val adapter: DraggableItemAdapter) : ItemTouchHelper.Callback() {

    /**
     * Swipe flags are 0, so onSwiped is never reached.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // Returning true tells ItemTouchHelper the swap took place, so the drag carries on from
        // the target position.
        adapter.onMove(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        // On release this runs again with a null holder and the idle state, which is skipped; the
        // drop comes through clearView.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            adapter.onPickUpItem(viewHolder)
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        adapter.onDropItem(viewHolder)
    }
}
