/*
 * Logs the picked app's package name, then saves it through SaveQuickLaunchTask run on the page's
 * activity, passing a FinishWithResultAction built from this handler.
 */
package com.selvolio.android.ui.quick_launch

import com.selvolio.android.data.quick_launch.App
import com.selvolio.android.task.SaveQuickLaunchTask
import com.selvolio.android.util.logging.AnalyticsHelper

/** Saves the app picked on the add page as the first quick-launch target, then closes the dialog with RESULT_OK. */
class AppSelectedHandler(val page: AddQuickLaunchTargetDialog.AddQuickLaunchPage) : (App) -> Unit {

    override fun invoke(app: App) {
        AnalyticsHelper.addedCustomQuickLaunchTarget(page.activity, app.packageName)
        SaveQuickLaunchTask(app, FinishWithResultAction(this)).execute(page.activity)
    }
}
