/*
 * A preference switch that pauses or resumes the VPN, where the checked state always comes from
 * the stored pause expiration and never from the tap itself. A tap while paused reconnects the
 * VPN. Otherwise a dialog asks for a duration and calls back into this class, which stores the
 * expiration, disconnects and schedules the expiration worker. Each of these paths ends in
 * updateState, which refreshes the summary and check mark.
 */
package com.selvolio.android.view.preference

import android.content.Context
import android.util.AttributeSet

import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat

import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.service.worker.PauseExpirationWorker
import com.selvolio.android.util.PauseVpnDialog
import com.selvolio.android.util.getResourceProvider
import com.selvolio.android.util.TimeUtils
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.vpn.VpnConnector
import com.selvolio.android.util.vpn.VpnPauseExpirationCheck

class PauseVpnSwitch : SwitchPreferenceCompat, PauseVpnDialog.PauseSelectedListener {

    internal var config: Config = Config.getInstance(context)

    /**
     * Returning true lets the change through, but the overridden setChecked throws away the new
     * value.
     */
    internal val prefChanged = Preference.OnPreferenceChangeListener { pref, newValue ->
        if (VpnPauseExpirationCheck.isPaused(context)) {
            VpnConnector.connectVpn(context)
            AnalyticsHelper.vpnPauseFinishedFromSettings(context)
        } else {
            PauseVpnDialog(context, this).show()
        }

        // Right after the dialog opens, this still shows the unpaused state, so the dialog
        // callbacks call it again once the user chooses.
        updateState()

        true
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init()
    }

    internal fun init() {
        setOnPreferenceChangeListener(prefChanged)
        title = context.getString(R.string.core_pause_vpn)
        updateState()
    }

    override fun setChecked(checked: Boolean) {
        super.setChecked(VpnPauseExpirationCheck.isPaused(config)) // this is a read only switch that should only be checked via paused state
    }

    fun updateState() {
        if (VpnPauseExpirationCheck.isPaused(config)) {
            summary = context.getString(R.string.core_click_to_unpause, appTitle)
            setChecked(true)
        } else {
            summary = context.getString(R.string.core_click_to_pause, appTitle)
            setChecked(false)
        }
    }

    override fun onTimeoutSelected(pauseSeconds: Long) {
        // Stores an absolute expiry in seconds: a current time of 1000 plus a 300-second choice
        // gives 1300. It is written before the VPN is disconnected and the worker scheduled.
        Config.getInstance(context).write(context, "pause_expiration", TimeUtils.currentTimeInSeconds() + pauseSeconds.toInt())
        VpnConnector.disconnectVpn(context)
        PauseExpirationWorker.schedule(context)
        AnalyticsHelper.vpnPausedFromSettings(context)
        updateState()
    }

    override fun onPauseCancelled() {
        updateState()
    }

    /**
     * This initializer runs before any constructor body calls init, so updateState can already use
     * it.
     */
    private val appTitle = getResourceProvider(context).getAppName()

}
