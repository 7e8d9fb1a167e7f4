/*
 * Builds, off the main thread, the list of launchable apps that are not yet quick-launch entries.
 * doInBackground reads the stored quick-launch package names through queryCurrentTargets, asks the
 * PackageManager for launcher activities, sorts them and drops the stored ones. onPostExecute then
 * hands the resulting App list to the loaded callback on the main thread.
 */
package com.selvolio.android.task

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.AsyncTask
import androidx.annotation.VisibleForTesting
import com.selvolio.android.data.db.QuickLaunch
import com.selvolio.android.data.db.VpnDatabase
import com.selvolio.android.data.quick_launch.App

class AppInfoLoadTask(
    private val packageManager: PackageManager,
    private val loaded: (apps: List<App>) -> Unit,
) :
    AsyncTask<Context, Void, List<App>>() {

    public override fun doInBackground(vararg args: Context): List<App>? {
        // Only the first Context argument is read, so the task must be executed with at least one
        // Context.
        val currentTargets = queryCurrentTargets(args[0])
            .map { it.packageName }

        val intent = Intent(Intent.ACTION_MAIN, null).also {
            it.addCategory(Intent.CATEGORY_LAUNCHER)
        }

        val packages = packageManager.queryIntentActivities(
            intent,
            0x00000000
        ).also {
            // Sorting happens before filtering, so the returned apps stay in display-name order.
            it.sortWith(ResolveInfo.DisplayNameComparator(packageManager))
        }

        return packages
            .filter { !currentTargets.contains(it.activityInfo.packageName) }
            .map {
                App(
                    packageName = it.activityInfo.packageName,
                    label = it.loadLabel(packageManager).toString(),
                    icon = it.loadIcon(packageManager)
                )
            }
    }

    public override fun onPostExecute(result: List<App>) {
        loaded.invoke(result)
    }

    @VisibleForTesting
    internal fun queryCurrentTargets(context: Context): List<QuickLaunch> {
        val dao = VpnDatabase.getInstance(context).quickLaunchDao()

        return dao.list()
    }
}
