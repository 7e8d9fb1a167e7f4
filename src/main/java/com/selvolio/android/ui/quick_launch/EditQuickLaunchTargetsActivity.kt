/*
 * Lets the user reorder quick launch targets in a grid. onCreate styles the window, wires the
 * adapter and drag helper, then calls queryTargets, which runs QuickLaunchProvider on a new
 * thread. Its callback hops to the UI thread to replace the adapter list and show a one-time
 * tooltip. The FAB opens AddQuickLaunchTargetDialog for a result, and a RESULT_OK reply triggers
 * another query. The Done menu item saves ranks through editHandler before finishing.
 * activityStartTime and lastShownTime drive two one-second time gates.
 */
package com.selvolio.android.ui.quick_launch

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.selvolio.android.R
import com.selvolio.android.adapter.EditQuickLaunchAdapter
import com.selvolio.android.data.Config
import com.selvolio.android.data.db.QuickLaunch
import com.selvolio.android.ui.ResultableActivity
import com.selvolio.android.util.ColorUtils
import com.selvolio.android.util.QuickLaunchProvider
import com.selvolio.android.util.RecentsStyleUtils
import com.selvolio.android.util.TimeUtils
import com.selvolio.android.util.getResourceProvider
import com.selvolio.android.util.toDp
import com.selvolio.android.util.drag_drop.DraggableTouchHelper
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.quick_launch.EditTargetsHandler
import com.selvolio.android.view.MaterialTooltip
import com.google.android.material.floatingactionbutton.FloatingActionButton

class EditQuickLaunchTargetsActivity : ResultableActivity() {

    companion object {
        /**
         * Matched in onActivityResult so that only the add dialog's reply triggers a reload.
         */
        private const val REQUEST_ADD_TARGET = 0
    }

    /**
     * Fixed when the activity object is built; hideTooltip ignores scrolls until one second past
     * this.
     */
    private val activityStartTime = System.currentTimeMillis()
    val editHandler: EditTargetsHandler by lazy { EditTargetsHandler(this) }
    val fab: FloatingActionButton by lazy { findViewById(R.id.fab) }
    val adapter: EditQuickLaunchAdapter by lazy { EditQuickLaunchAdapter(this, mutableListOf()) }
    private val recyclerView: RecyclerView by lazy { findViewById(R.id.recycler_view) }
    private val providerCallback = object : QuickLaunchProvider.ReadyCallback {
        // queryTargets runs the provider on a plain Thread, so work that touches views is posted
        // to the UI thread here.
        override fun onReady(targets: List<QuickLaunch>) {
            runOnUiThread {
                // The list is copied into a new mutable one so drag reordering can change it in
                // place.
                adapter.targets = targets.toMutableList()
                adapter.notifyDataSetChanged()
                showTooltip()
            }
        }

        // Failures are only logged, and the adapter keeps whatever list it already had, which is
        // empty on the first load.
        override fun onError(e: Exception) {
            Log.e("EditQuickLaunch", "error loading quick launch targets", e)
        }
    }

    /**
     * Starting at -1 lets the first debounceDeleteDialog call pass, since the current time minus
     * -1 is far over one second.
     */
    private var lastShownTime: Long = -1

    private var tooltip: MaterialTooltip? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsHelper.editedQuickLaunchLocations(this)
        setUpWindow()
        setContentView(R.layout.core_activity_edit_quick_launch)
        // The same column-count resource sizes the tooltip offset in showTooltip, keeping the two
        // consistent.
        recyclerView.layoutManager = GridLayoutManager(this, resources.getInteger(R.integer.core_column_count))
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                hideTooltip()
            }
        })
        fab.setOnClickListener {
            startActivityForResult(Intent(this, AddQuickLaunchTargetDialog::class.java), REQUEST_ADD_TARGET)
        }
        prepareDrag()
        queryTargets()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled or non-OK reply leaves the current list untouched.
        if (requestCode == REQUEST_ADD_TARGET && resultCode == Activity.RESULT_OK) {
            queryTargets()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.core_activity_edit_quick_launch, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.done) {
            // Ranks are written before finish, so they are stored even though the activity is
            // closing.
            editHandler.updateQuickLaunchRanks()
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setUpWindow() {
        val color = getResourceProvider().vpnUiColors.vpnOn
        // The darkened shade is used for the status bar and the recents entry, while the action
        // bar uses the base colour.
        val primaryDark = ColorUtils.darkenPrimaryColor(color)
        supportActionBar?.setTitle(R.string.core_edit_quick_launch_apps)
        supportActionBar?.setBackgroundDrawable(ColorDrawable(color))
        // window.statusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            window.statusBarColor = primaryDark
            RecentsStyleUtils.updateColor(this, primaryDark)
        }
    }

    private fun prepareDrag() {
        val touchHelperCallback = DraggableTouchHelper(adapter)
        ItemTouchHelper(touchHelperCallback).attachToRecyclerView(recyclerView)
    }

    internal fun queryTargets() {
        // Each call starts a new thread, and the results arrive through providerCallback.
        Thread { QuickLaunchProvider(this, providerCallback).findQuickLaunchTargets() }.start()
    }

    internal fun showTooltip() {
        // The flag is written before showing, so later onReady calls, such as after adding a
        // target, never show the tooltip again.
        if (!Config.getInstance(this).shownQuickLaunchTooltip) {
            Config.getInstance(this).write(this, "shown_quick_launch_tooltip", true)

            // Gives one column's width from the full display, e.g. 1080 px over 4 columns is 270
            // px, so the tooltip x becomes 135 px minus 20dp, near the first column's centre.
            val width = Resources.getSystem().displayMetrics.widthPixels / resources.getInteger(R.integer.core_column_count)

            tooltip = MaterialTooltip(findViewById(android.R.id.content), MaterialTooltip.Options()
                    .setTailPosition(MaterialTooltip.TailPosition.BOTTOM_LEFT)
                    .setText(getString(R.string.core_long_press_to_reorder))
                    .setWidth(300.toDp(this))
                    .setPosition(
                            width / 2 - 20.toDp(this),
                            36.toDp(this)) as MaterialTooltip.Options
            )
            tooltip!!.show()
        }
    }

    internal fun hideTooltip() {
        // Scroll callbacks within one second of creation leave the tooltip shown.
        if (System.currentTimeMillis() - activityStartTime > TimeUtils.ONE_SECOND) {
            tooltip?.hide()
        }
    }

    internal fun debounceDeleteDialog(): Boolean {
        // allows the delete dialog to be shown at most once per second
        if (System.currentTimeMillis() - lastShownTime > TimeUtils.ONE_SECOND) {
            lastShownTime = System.currentTimeMillis()
            return true
        }

        return false
    }
}
