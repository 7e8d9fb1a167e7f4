/*
 * Shows the quick launch targets in a grid for editing, dims the ones past the count the main
 * screen shows, and forwards taps and drag events to the activity's editHandler. A tap on an item
 * asks the handler to delete the target at that item's position. During a drag, onMove reorders
 * the shared targets list in place before telling the handler. onDropItem then rebinds every item,
 * so positions and dimming match the new order.
 */
package com.selvolio.android.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selvolio.android.R
import com.selvolio.android.adapter.view_holder.QuickLaunchViewHolder
import com.selvolio.android.data.db.QuickLaunch
import com.selvolio.android.ui.quick_launch.EditQuickLaunchTargetsActivity
import com.selvolio.android.util.drag_drop.DraggableItemAdapter
import com.selvolio.android.util.loadWithGlide
import com.selvolio.android.util.toDp
import java.util.Collections

class EditQuickLaunchAdapter(
    private val activity: EditQuickLaunchTargetsActivity,
    var targets: MutableList<QuickLaunch>
) : RecyclerView.Adapter<QuickLaunchViewHolder>(), DraggableItemAdapter {

    private val fiveDp by lazy { 5.toDp(activity) }
    /**
     * Lazy because the activity's resources are read on first use rather than at construction.
     */
    private val itemsPerRow by lazy { activity.resources.getInteger(R.integer.core_column_count) }
    /**
     * Columns times rows: with 4 columns and 2 rows this is 8, so positions 0 to 7 bind at full
     * alpha and position 8 onward at 0.25.
     */
    private val itemsDisplayed by lazy { itemsPerRow * activity.resources.getInteger(R.integer.core_quick_launch_rows) }

    /**
     * With 4 columns, positions 0 to 3 count as the top row.
     */
    internal fun isTopRow(position: Int) = position < itemsPerRow
    internal fun isDisplayedInMainUi(position: Int) = position < itemsDisplayed

    override fun getItemCount(): Int = targets.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuickLaunchViewHolder {
        val layout = R.layout.core_item_grid_quick_launch
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)

        return QuickLaunchViewHolder(view)
    }

    override fun onBindViewHolder(holder: QuickLaunchViewHolder, position: Int) {
        targets[position].apply {
            holder.icon.loadWithGlide(iconUri)
            holder.name.text = name
        }

        if (isDisplayedInMainUi(position)) {
            holder.itemView.alpha = 1f
        } else {
            holder.itemView.alpha = 0.25f
        }
        holder.itemView.setPadding(0, fiveDp, 0, fiveDp)

        // The position is captured when the item is bound, so it stays valid only until the next
        // rebind; onDropItem's full refresh renews it after a drag.
        holder.itemView.setOnClickListener {
            activity.editHandler.deleteTarget(position)
        }
    }

    /**
     * Moves one item by swapping neighbours in turn: moving 1 to 3 swaps (1,2) then (2,3), so
     * items 2 and 3 shift left by one. Moving 3 to 1 swaps (3,2) then (2,1). When both positions
     * are equal nothing is swapped, but the move is still reported.
     */
    override fun onMove(fromPosition: Int, toPosition: Int) {
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(targets, i, i + 1)
            }
        } else if (fromPosition >= toPosition + 1) {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(targets, i, i - 1)
            }
        }

        notifyItemMoved(fromPosition, toPosition)

        activity.editHandler.onMove(fromPosition, toPosition)
    }

    override fun onPickUpItem(viewHolder: RecyclerView.ViewHolder) {
        // A dimmed item is shown at full alpha while it is being dragged.
        viewHolder.itemView.alpha = 1f

        activity.editHandler.onPickUpItem(viewHolder)
    }

    override fun onDropItem(viewHolder: RecyclerView.ViewHolder) {
        // Rebinds every item so alpha and the captured click positions follow the reordered list.
        notifyDataSetChanged()

        activity.editHandler.onDropItem(viewHolder)
    }
}
