/*
 * Turns the VPN on or off. Both connectVpn overloads first reset the stored pause expiration to 0,
 * write the enabled flag through setVpnEnabledPref and cancel the pause expiration worker. The
 * Context overload starts CharonVpnService itself when VpnService.prepare reports no consent is
 * needed. The activity overload checks the service state and the network, then hands off to
 * prepareVpnService, which either opens the consent screen with startActivityForResult or reports
 * success straight to the activity. disconnectVpn sends a flagged start request to the service,
 * and both disconnectVpn and the Context connectVpn refresh the two widgets and rebuild the
 * dynamic shortcuts afterward.
 */
package com.selvolio.android.util.vpn

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager

import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.dialog.AlwaysOnVpnDialog
import com.selvolio.android.dialog.EnableNetworkDialog
import com.selvolio.android.dialog.VpnNotSupportedDialog
import com.selvolio.android.service.worker.InternetConnectedWorker
import com.selvolio.android.service.worker.PauseExpirationWorker
import com.selvolio.android.ui.AbstractMainActivity
import com.selvolio.android.ui.ResultableActivity
import com.selvolio.android.util.AndroidVersionUtils
import com.selvolio.android.util.ConnectionUtils
import com.selvolio.android.util.DynamicShortcutUtils
import com.selvolio.android.util.gamification.GamificationHelper
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.vpn.CharonVpnService
import com.selvolio.android.vpn.VpnErrorState
import com.selvolio.android.vpn.VpnState
import com.selvolio.android.vpn.VpnStateService
import com.selvolio.android.widget.DashboardWidgetProvider
import com.selvolio.android.widget.PauseVpnWidgetProvider

/**
 * Turns the VPN on or off and keeps the stored preferences, widgets and shortcuts in step with that
 * choice.
 */
object VpnConnector {
    /**
     * Returns true only when a service is bound, its state is CONNECTED and it reports NO_ERROR. A
     * null service gives false, because the safe call yields null, which is not CONNECTED.
     */
    fun isSuccessfullyConnected(service: VpnStateService?): Boolean {
        return service?.state === VpnState.CONNECTED && (service.errorState === VpnErrorState.NO_ERROR)
    }

    fun disconnectVpn(context: Context) {
        disconnectVpn(context, false)
    }

    fun disconnectVpn(context: Context, writeSettingsChange: Boolean) {
        // stop the VPN service
        val intent = Intent(context, CharonVpnService::class.java)
        val bundle = Bundle()
        // Stopping goes through startService with this flag, not through stopService.
        bundle.putBoolean("DISCONNECT_VPN", true)
        intent.putExtras(bundle)
        // Any Throwable from startService is only printed, so the preference, widget and shortcut
        // updates below still run.
        try {
            context.startService(intent)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        // With writeSettingsChange, setVpnEnabledPref stores false and records the turn-off
        // itself. Without it, only the turn-off is recorded, and the stored enabled flag keeps its
        // old value.
        if (writeSettingsChange) setVpnEnabledPref(context, false) else GamificationHelper(context).vpnTurnedOff()

        PauseVpnWidgetProvider.refreshWidget(context)
        DashboardWidgetProvider.refreshWidget(context)
        // Shortcut building is skipped when Build.FINGERPRINT equals "robolectric", which is the
        // value it has under Robolectric tests.
        if (Build.FINGERPRINT != "robolectric") {
            DynamicShortcutUtils(context).buildDynamicShortcuts()
        }
    }

    fun connectVpn(context: Context) {
        Config.getInstance(context).write(context, "pause_expiration", 0)
        setVpnEnabledPref(context, true)
        PauseExpirationWorker.cancel(context)
        var intent: Intent? = null
        // If prepare throws, intent stays null, so the branch below treats the failure like
        // granted consent and starts the service.
        try {
            intent = VpnService.prepare(context)
        } catch (e: Exception) {
            //do nothing
        }

        // A null intent from VpnService.prepare means consent is already granted, so the service
        // starts at once and InternetConnectedWorker is scheduled.
        if (intent == null) {
            CharonVpnService.start(context)
            InternetConnectedWorker.schedule(context)
        } else if (!AndroidVersionUtils.isAndroidQ) {
            // NEW_TASK is needed because context need not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                AnalyticsHelper.couldNotRequestVpnAccess(context)
            } catch (e: Exception) {
                // Any other exception leads to one retry of the same launch, and that retry is not
                // caught here.
                context.startActivity(intent)
            }
        }
        PauseVpnWidgetProvider.refreshWidget(context)
        DashboardWidgetProvider.refreshWidget(context)
        DynamicShortcutUtils(context).buildDynamicShortcuts()
    }

    /**
     * Returns true only when prepareVpnService does. A null service, a missing network, or a VPN
     * that is already enabled without error all return false, even though the preference and the
     * pause reset were already written above.
     */
    fun connectVpn(service: VpnStateService?, activity: ResultableActivity): Boolean {
        Config.getInstance(activity).write(activity, "pause_expiration", 0)
        setVpnEnabledPref(activity, true)
        PauseExpirationWorker.cancel(activity)
        DynamicShortcutUtils(activity).buildDynamicShortcuts()

        // without a bound service there is nothing to connect
        if (service == null) return false

        val vpnState = service.state
        val vpnErrorState = service.errorState

        // A connect is only attempted when the VPN is DISABLED or reports an error; a non-disabled
        // VPN without error falls through to false.
        if (vpnState === VpnState.DISABLED || vpnErrorState !== VpnErrorState.NO_ERROR) {
            // check if a network connection is available, if not, alert the user
            if (!ConnectionUtils.hasInternetConnection(service)) {
                AnalyticsHelper.vpnFragmentInternetDialog(service)
                EnableNetworkDialog.show(activity)
                return false
            }
            AnalyticsHelper.vpnFragmentEnableVpn(service)
            PauseVpnWidgetProvider.refreshWidget(activity)
            DashboardWidgetProvider.refreshWidget(activity)
            return prepareVpnService(activity)
        }

        return false
    }

    /**
     * Returns true only on Lollipop when consent already exists. Every other path returns false,
     * including after the consent screen is launched, whose outcome arrives later through
     * onActivityResult with PREPARE_VPN_SERVICE_RESULT.
     */
    private fun prepareVpnService(activity: ResultableActivity): Boolean {
        val intent: Intent?
        try {
            intent = VpnService.prepare(activity)
        } catch (e: IllegalStateException) {
            // can be thrown if the system doesn't support VPN services
            e.printStackTrace()
            AnalyticsHelper.unsupportedVpnDevice(activity)
            AlwaysOnVpnDialog.show(activity)
            return false
        } catch (e: NullPointerException) {
            e.printStackTrace()
            return false
        }

        if (intent != null) {
            try {
                // an in-app prepare request
                activity.startActivityForResult(intent, AbstractMainActivity.PREPARE_VPN_SERVICE_RESULT)
                // The worker is scheduled as soon as the consent screen opens, before the user has
                // answered.
                InternetConnectedWorker.schedule(activity)
            } catch (e: ActivityNotFoundException) {
                // no activity available to ask for the VPN permission
                e.printStackTrace()
                AnalyticsHelper.unsupportedVpnDevice(activity)
                VpnNotSupportedDialog.show(activity)
            }
        } else {
            // the VPN permission is already granted
            activity.onActivityResult(AbstractMainActivity.PREPARE_VPN_SERVICE_RESULT, Activity.RESULT_OK, null)
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                return true
            }
        }
        return false
    }

    private fun setVpnEnabledPref(context: Context, isEnabled: Boolean) {
        // Every change of the stored flag is also reported to GamificationHelper as turned on or
        // off.
        if (isEnabled) GamificationHelper(context).vpnTurnedOn() else GamificationHelper(context).vpnTurnedOff()

        Config.getInstance(context).write(context, "vpn_enabled", isEnabled)

        // keep the default shared preference in sync with the Config value
        val pref = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = pref.edit()
        editor.putBoolean(context.getString(R.string.core_pref_enable), isEnabled)
        // apply() writes to disk asynchronously, while the in-memory preference changes at once.
        editor.apply()
    }
}
