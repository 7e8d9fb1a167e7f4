/*
 * Keeps at most one dialog open and remembers the last error state reported, so a repeated report
 * shows nothing. The prepare flag is set first and read when establish fails, choosing the
 * Lollipop message over the general one. Each dialog's dismissal redraws the state views through
 * the activity's presenter.
 */
package com.selvolio.android.util.main_activity

import androidx.appcompat.app.AlertDialog
import com.selvolio.android.R
import com.selvolio.android.ui.AbstractMainActivity
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.vpn.VpnErrorState

/**
 * Shows the main screen's error dialogs: one for each error the VPN service reports, and one when
 * Android gives the VPN no interface (establish returned null). On Lollipop that follows a prepare
 * that returned null although the app was not prepared, which only a restart mends.
 */
class ErrorController(private val activity: AbstractMainActivity) {
    private var lollipopPrepareReturnedNull = false
    /**
     * The last state passed to displayError, NO_ERROR included.
     */
    private var shownError = VpnErrorState.NO_ERROR
    private var dialog: AlertDialog? = null

    fun setBuildLollipopAndPrepareReturnNull(returnedNull: Boolean) {
        lollipopPrepareReturnedNull = returnedNull
    }

    fun setBuildLollipopAndEstablishReturnNull(returnedNull: Boolean) {
        if (!returnedNull) return
        // It says more than the error the service reports with it, so it takes that dialog's place.
        dialog?.dismiss()
        if (lollipopPrepareReturnedNull) {
            AnalyticsHelper.lollipopNullError(activity)
            show(R.string.core_error_lollipop_content)
        } else {
            AnalyticsHelper.vpnConnectionError(activity)
            show(R.string.core_error_establish_content)
        }
    }

    /**
     * Shows the dialog for an error once, when the service first reports it, and returns true then:
     * the state views are drawn again when the dialog closes. NO_ERROR, or an error already shown,
     * returns false.
     */
    fun displayError(errorState: VpnErrorState): Boolean {
        // Checked before the NO_ERROR test, so NO_ERROR is recorded too. Example: AUTH_FAILED
        // shows a dialog, AUTH_FAILED again returns false, NO_ERROR resets the memory, and a later
        // AUTH_FAILED shows again.
        if (errorState == shownError) return false
        shownError = errorState
        if (errorState == VpnErrorState.NO_ERROR) return false

        AnalyticsHelper.vpnConnectionError(activity)
        // Every other state gets the generic text.
        show(when (errorState) {
            VpnErrorState.AUTH_FAILED -> R.string.core_error_auth_failed
            VpnErrorState.PEER_AUTH_FAILED -> R.string.core_error_peer_auth_failed
            VpnErrorState.LOOKUP_FAILED -> R.string.core_error_lookup_failed
            VpnErrorState.UNREACHABLE -> R.string.core_error_unreachable
            else -> R.string.core_error_generic
        })
        return true
    }

    /** One dialog at a time: an error that arrives while one is open is not shown over it. */
    private fun show(message: Int) {
        // Nothing is shown for a finishing activity either.
        if (dialog?.isShowing == true || activity.isFinishing) return
        dialog = AlertDialog.Builder(activity, R.style.core_LightDialog)
                .setTitle(R.string.core_error_vpn_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener { activity.vpnStateUiPresenter.updateView() }
                .show()
    }
}
