/*
 * Ends the handler's page activity with RESULT_OK, which makes EditQuickLaunchTargetsActivity
 * reload its targets.
 */
package com.selvolio.android.ui.quick_launch

import android.app.Activity

class FinishWithResultAction(private val handler: AppSelectedHandler) : () -> Unit {
    override fun invoke() {
        handler.page.activity.setResult(Activity.RESULT_OK)
        handler.page.activity.finishAnimated()
    }
}
