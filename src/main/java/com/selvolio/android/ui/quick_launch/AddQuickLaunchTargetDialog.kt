/*
 * Shows the add-target dialog as a single tutorial page that lists apps, with its next button
 * labelled as cancel. The page inflates its layout, colours the header, wires a vertical list to
 * an AppListAdapter that reports picks to AppSelectedHandler, then starts AppInfoLoadTask against
 * the package manager. When loading finishes, the progress bar gives way to the filled list.
 */
package com.selvolio.android.ui.quick_launch

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvolio.android.R
import com.selvolio.android.adapter.AppListAdapter
import com.selvolio.android.task.AppInfoLoadTask
import com.selvolio.android.util.getResourceProvider
import xyz.klinker.android.floating_tutorial.FloatingTutorialActivity
import xyz.klinker.android.floating_tutorial.TutorialPage

class AddQuickLaunchTargetDialog : FloatingTutorialActivity() {
    override fun getPages(): List<TutorialPage> = listOf(AddQuickLaunchPage(this))

    class AddQuickLaunchPage(activity: FloatingTutorialActivity) : TutorialPage(activity) {
        // Views are resolved lazily on first use, which in initPage comes after setContentView, so
        // the lookups find the inflated layout.
        private val selectAppHolder: View by lazy { findViewById(R.id.select_app_holder) }
        private val recyclerView: RecyclerView by lazy { findViewById(R.id.app_list) }
        private val progressBar: View by lazy { findViewById(R.id.progress_bar) }
        // Starts empty; loadApps swaps in the full list once loading finishes.
        private val adapter: AppListAdapter by lazy { AppListAdapter(activity, listOf()) }

        override fun initPage() {
            setNextButtonText(R.string.core_cancel)
            setContentView(R.layout.core_page_add_quick_launch)

            selectAppHolder.setBackgroundColor(activity.getResourceProvider().vpnUiColors.vpnOn)

            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = adapter
            adapter.appSelected = AppSelectedHandler(this)

            loadApps()
        }

        private fun loadApps() {
            // The callback replaces the adapter's whole list and refreshes every row, then hides
            // the spinner and reveals the list.
            AppInfoLoadTask(activity.packageManager) { apps ->
                adapter.apps = apps
                adapter.notifyDataSetChanged()
                recyclerView.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
            }.execute(activity)
        }
    }
}
