/*
 * Settings switch whose change listener stops or starts the VPN through VpnConnector. It also logs
 * analytics, schedules or cancels workers and refreshes a linked pause switch. The listener acts
 * only after setServiceProvider attaches a SettingsActivity whose service is non-null.
 * setPausedSwitch is optional. updateState pulls the checked state from Config's isVpnOn.
 */
package com.selvolio.android.view.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.service.worker.PauseExpirationWorker
import com.selvolio.android.service.worker.VpnDisabledNotifierWorker
import com.selvolio.android.ui.SettingsActivity
import com.selvolio.android.util.getResourceProvider
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.vpn.VpnConnector

class EnableVpnSwitch : SwitchPreferenceCompat {
    /**
     * Property initialisers run before each constructor body calls init, so the title can use this
     * value.
     */
    private val appTitle: String = context.getResourceProvider().appName

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor( context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * Delegates to the three-argument constructor, so defStyleRes is not passed on and init runs
     * once.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : this(context, attrs, defStyleAttr)

    internal val prefChanged = Preference.OnPreferenceChangeListener { preference, _ ->
        if (serviceProvider != null && serviceProvider!!.service != null) {
            // The listener fires before the new value is stored, so isChecked is still the old
            // state: true means the user is turning the VPN off.
            val isChecked = (preference as SwitchPreferenceCompat).isChecked
            if (isChecked) {
                AnalyticsHelper.vpnDisabledFromSettings(context)
                VpnDisabledNotifierWorker.schedule(context)
                VpnConnector.disconnectVpn(context, true)
                // Disabling here always ends a pause: pause_expiration reset to 0 and its expiry cancelled.
                config.write(context, "pause_expiration", 0)
                PauseExpirationWorker.cancel(context)
            } else {
                AnalyticsHelper.vpnReenabledFromSettings(context)
                VpnConnector.connectVpn(
                    serviceProvider!!.service, serviceProvider!!
                )
            }
            if (pausedSwitch != null) {
                pausedSwitch!!.updateState()
            }
        }

        // Returning true lets the preference store the new value, even when no provider is
        // attached and nothing else happened.
        true
    }
    internal var config: Config = Config.getInstance(context)
    internal var serviceProvider: SettingsActivity? = null
    internal var pausedSwitch: PauseVpnSwitch? = null
    internal fun init() {
        onPreferenceChangeListener = prefChanged
        title = context.getString(R.string.core_enable_vpn, appTitle)
    }

    fun setServiceProvider(serviceProvider: SettingsActivity) {
        this.serviceProvider = serviceProvider
    }

    fun setPausedSwitch(pausedSwitch: PauseVpnSwitch) {
        this.pausedSwitch = pausedSwitch
    }

    /**
     * Setting isChecked directly does not call the change listener, so resyncing from Config never
     * connects or disconnects the VPN.
     */
    fun updateState() {
        isChecked = config.isVpnOn
    }
}
