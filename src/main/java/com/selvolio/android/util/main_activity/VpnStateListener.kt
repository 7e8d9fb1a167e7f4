/*
 * Forwards each service state change to the main activity: refreshes the status view, then reports
 * the controller's current state service to the error reporter.
 */
package com.selvolio.android.util.main_activity

import com.selvolio.android.ui.AbstractMainActivity
import com.selvolio.android.util.vpn.VpnErrorReporter

class VpnStateListener(
        val activity: AbstractMainActivity
) : com.selvolio.android.vpn.VpnStateListener {
    override fun stateChanged() {
        activity.vpnStateUiPresenter.updateView()
        VpnErrorReporter.reportError(activity.serviceController.stateService)
    }
}
