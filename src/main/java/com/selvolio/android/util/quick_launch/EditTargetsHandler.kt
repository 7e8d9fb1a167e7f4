/*
 * Handles drag-and-drop callbacks for the quick launch target list. Picking up an item records its
 * adapter position and hides the tooltip and the floating button. Dropping it where it was picked
 * up asks whether to delete that target, and the button comes back either way. Re-ranking and
 * deleting write to the database on new background threads, and after a delete the activity
 * re-queries its targets.
 */
package com.selvolio.android.util.quick_launch

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.selvolio.android.R
import com.selvolio.android.data.db.VpnDatabase
import com.selvolio.android.ui.quick_launch.EditQuickLaunchTargetsActivity
import com.selvolio.android.util.drag_drop.DraggableItemAdapter
import com.selvolio.android.util.logging.AnalyticsHelper

class EditTargetsHandler(private val activity: EditQuickLaunchTargetsActivity) : DraggableItemAdapter {

    /**
     * Holds -1 while no item is held, and onDropItem resets it to -1 after every drop.
     */
    internal var pickupPosition = -1

    override fun onPickUpItem(viewHolder: RecyclerView.ViewHolder) {
        pickupPosition = viewHolder.adapterPosition
        activity.hideTooltip()
        activity.fab.hide()
    }

    override fun onDropItem(viewHolder: RecyclerView.ViewHolder) {
        // A drop at the same position it was picked up from, meaning no move, is what triggers the
        // delete prompt.
        if (pickupPosition == viewHolder.position) {
            deleteTarget(pickupPosition)
        }
        activity.fab.show()
        pickupPosition = -1
    }

    override fun onMove(fromPosition: Int, toPosition: Int) {

    }

    internal fun updateQuickLaunchRanks() {
        val targets = activity.adapter.targets
        var i = 0
        val size = targets.size
        while (i < size) {
            // Each rank becomes the item's list index, so the third target gets rank 2. The whole
            // list is then saved off the main thread.
            targets[i].rank = i
            i++
        }

        Thread(object : Runnable {
            override fun run() {
                VpnDatabase.getInstance(activity).quickLaunchDao().update(targets)
            }
        }).start()
    }

    internal fun deleteTarget(position: Int) {
        // The dialog is only built when debounceDeleteDialog returns true; otherwise the drop does
        // nothing more.
        if (activity.debounceDeleteDialog()) {
            AlertDialog.Builder(activity)
                    .setMessage(R.string.core_delete_target)
                    .setPositiveButton(R.string.core_delete) { _, _ ->

                        Thread(object : Runnable {
                            override fun run() {
                                // The target is looked up by position when the background thread
                                // runs, not when the dialog was shown.
                                AnalyticsHelper.deletedQuickLaunchTarget(activity, activity.adapter.targets[position].packageName)

                                val dao = VpnDatabase.getInstance(activity).quickLaunchDao()
                                dao.delete(activity.adapter.targets[position])
                                // Runs after dao.delete on the same thread, so the reload happens
                                // after the row is removed.
                                activity.queryTargets()
                            }
                        }).start()
                    }.setNegativeButton(R.string.core_cancel) { dialog, _ -> dialog.dismiss() }
                    .show()
        }
    }
}
