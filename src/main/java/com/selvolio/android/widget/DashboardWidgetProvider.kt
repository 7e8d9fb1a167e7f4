/*
 * Receives taps from the dashboard widget, turns them into VPN actions, and then asks for a
 * redraw. Each tap arrives as a broadcast carrying one of the custom actions below. Most branches
 * end in refreshWidget, which sends a standard update broadcast back to this provider.
 * AppWidgetProvider routes that broadcast to onUpdate, and onUpdate starts DashboardWidgetService
 * to rebuild every widget from the current state.
 */
package com.selvolio.android.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build

import com.selvolio.android.data.Config
import com.selvolio.android.service.worker.VpnDisabledNotifierWorker
import com.selvolio.android.ui.PauseVpnActivity
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.vpn.VpnConnector

class DashboardWidgetProvider : AppWidgetProvider() {

    companion object {
        const val ACTION_PAUSE_VPN = "com.gibli.vpn.PAUSE_VPN"
        const val ACTION_UNPAUSE_VPN = "com.gibli.vpn.UNPAUSE_VPN"
        const val ACTION_VPN_STOP = "com.gibli.vpn.STOP_VPN"
        const val ACTION_VPN_START = "com.gibli.vpn.START_VPN"
        /**
         * Collects the IDs of every placed dashboard widget and broadcasts an update for them to
         * this provider, so a redraw after a tap takes the same onUpdate path as an update driven
         * by the system.
         */
        fun refreshWidget(context: Context) {
            val intent = Intent(context, DashboardWidgetProvider::class.java).apply {
                action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                val ids: IntArray = AppWidgetManager.getInstance(context)
                        .getAppWidgetIds(ComponentName(context, DashboardWidgetProvider::class.java))
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            }
            context.sendBroadcast(intent)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        intent.action?.apply {
            when (this) {
                ACTION_PAUSE_VPN -> {
                    val pauseIntent = Intent(context, PauseVpnActivity::class.java)
                    // An activity started from a receiver's Context, which is not an Activity,
                    // needs FLAG_ACTIVITY_NEW_TASK. This branch does not refresh the widget
                    // itself.
                    pauseIntent.flags =Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(pauseIntent)
                }
                ACTION_UNPAUSE_VPN -> {
                    VpnConnector.connectVpn(context)
                    AnalyticsHelper.vpnPauseFinishedFromWidget(context)
                    refreshWidget(context)
                }
                ACTION_VPN_START -> {
                    VpnConnector.connectVpn(context)
                    refreshWidget(context)
                }
                ACTION_VPN_STOP -> {
                    VpnConnector.disconnectVpn(context, true)
                    VpnDisabledNotifierWorker.schedule(context)
                    // Stores 0 as pause_expiration before the refresh, so the redraw that starts
                    // next already sees the cleared value.
                    Config.getInstance(context).write(context, "pause_expiration", 0)
                    refreshWidget(context)
                }
            }
        }
        // Runs after the custom actions, so standard widget broadcasts, including the update sent
        // by refreshWidget, still reach onUpdate.
        super.onReceive(context, intent)
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        val intent = Intent(context, DashboardWidgetService::class.java)
        // From Android O on, a service started from the background must go through
        // startForegroundService. DashboardWidgetService then calls startForeground under the same
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(intent)
        else
            context.startService(intent)
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }
}
