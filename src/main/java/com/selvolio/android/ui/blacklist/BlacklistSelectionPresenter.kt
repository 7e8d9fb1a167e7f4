/*
 * Drives the blacklist screen. It fills a list with installed apps, loaded in the background and
 * minus this app, and stores the user's picks in the blacklisted_apps config entry. The collection
 * read from Config is given to the adapter and is also what writeSelectedApps stores. Each
 * selection change is written at once and reported to analytics.
 */
package com.selvolio.android.ui.blacklist

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.selvolio.android.adapter.BlacklistAdapter
import com.selvolio.android.data.Config
import com.selvolio.android.task.AppInfoLoadTask
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.vpn.VpnRestarter
import androidx.recyclerview.widget.RecyclerView
import com.selvolio.android.R

/**
 * These extension properties look the view up on every access, and the assertion throws if the id
 * is not in the current layout.
 */
private val BlacklistSelectionActivity.recyclerView get() = findViewById<RecyclerView>(R.id.recyclerView)!!
private val BlacklistSelectionActivity.progressBar get() = findViewById<View>(R.id.progressBar)!!

class BlacklistSelectionPresenter(
    private val activity: BlacklistSelectionActivity
) {
    /**
     * Because the read is lazy, Config is not touched until the first use, after the activity
     * exists.
     */
    private val selectedApps by lazy { Config.getInstance(activity).blacklistedApps }
    /**
     * The adapter starts with an empty list, and loadApps replaces it.
     */
    private val adapter by lazy { BlacklistAdapter(activity, listOf(), selectedApps) }

    fun applyAdapter() {
        activity.recyclerView.layoutManager = LinearLayoutManager(activity)
        activity.recyclerView.adapter = adapter

        // The second callback argument is ignored. Any selection change is saved right away and
        // logs the chosen package.
        adapter.appSelected = { app, _ ->
            writeSelectedApps()
            AnalyticsHelper.blacklistedApp(activity, app.packageName)
        }
    }

    fun loadApps() {
        val manager = activity.packageManager

        // On completion, the callback drops ignored packages from the loaded list and swaps in the
        // result with a full refresh. It then shows the list in place of the progress bar.
        val loadTask = AppInfoLoadTask(manager) {
            val ignoredApps = getIgnoredApps(activity)

            val items = it.filter { !ignoredApps.contains(it.packageName) }
            adapter.apps = items
            adapter.notifyDataSetChanged()

            activity.recyclerView.visibility = View.VISIBLE
            activity.progressBar.visibility = View.GONE
        }

        loadTask.execute(activity)
    }

    fun writeSelectedApps() {
        Config.getInstance(activity).write(activity, "blacklisted_apps", selectedApps)
    }

    fun restartVpn() {
        VpnRestarter.restart(activity, true)
    }

    companion object {
        // The app itself is never offered for blacklisting
        private fun getIgnoredApps(context: Context) = arrayListOf(context.packageName)
    }
}
