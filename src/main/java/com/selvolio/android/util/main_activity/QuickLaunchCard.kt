/*
 * Manages the quick launch card of the main activity: initialize detaches the card view from its
 * parent layout, and callback, handed to a QuickLaunchProvider, rebuilds the tile grid when
 * targets arrive. Views are looked up lazily through the activity on first use, so they must be
 * touched only after the activity's layout is set.
 */
package com.selvolio.android.util.main_activity

import android.view.View
import android.widget.LinearLayout
import com.selvolio.android.R
import com.selvolio.android.data.db.QuickLaunch
import com.selvolio.android.ui.AbstractMainActivity
import com.selvolio.android.util.QuickLaunchProvider
import com.selvolio.android.view.GridableLinearLayout
import com.selvolio.android.view.QuickLaunchTarget

class QuickLaunchCard(val activity: AbstractMainActivity) : BottomCard {
    private val contentView: View by lazy {
        activity.findViewById<View>(android.R.id.content)
    }
    private val quickLaunchCardView: View by lazy {
        activity.findViewById<View>(R.id.quick_launch_card_view)
    }
    private val allTargetsContainer: View by lazy {
        activity.findViewById<View>(R.id.all_targets_container)
    }
    private val editButton: View by lazy {
        activity.findViewById<View>(R.id.edit_button)
    }
    private val targetGrid: GridableLinearLayout by lazy {
        activity.findViewById<GridableLinearLayout>(R.id.quick_launch_grid)
    }

    override fun initialize() {
        // The cast throws if the card's parent is not a LinearLayout.
        val quickLaunchParent = quickLaunchCardView.parent as LinearLayout
        quickLaunchParent.removeView(quickLaunchCardView)
    }

    internal val callback = object : QuickLaunchProvider.ReadyCallback {
        override fun onReady(targets: List<QuickLaunch>) {
            // The provider may call back off the main thread, so all view changes are posted to
            // the grid: they run on the UI thread after its layout, as addView sizes each tile
            // from the grid's width.
            targetGrid.post {
                allTargetsContainer.visibility = View.VISIBLE
                // Clearing first keeps repeated callbacks from stacking tiles.
                targetGrid.removeAllViews()

                val targetViews = targets.map { QuickLaunchTarget(activity, it) }
                // The grid holds at most rows times columns tiles, e.g. 2 rows and 4 columns keep
                // the first 8 targets; a shorter list is kept whole.
                val gridReadySlice = targetViews.take(activity.resources.getInteger(R.integer.core_quick_launch_rows) * activity.resources.getInteger(R.integer.core_column_count))

                gridReadySlice.forEach {
                    targetGrid.addView(it)
                }
            }
        }

        // On failure the grid is left as it was.
        override fun onError(e: Exception) {
            e.printStackTrace()
        }
    }
}
