/*
 * Handles the widget's two custom broadcasts, opening the pause screen or reconnecting the VPN,
 * and answers widget updates by starting PauseVpnWidgetService. refreshWidget sends this provider
 * an update broadcast for all of its placed widgets, which reaches onUpdate through the base
 * class.
 */
package com.selvolio.android.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build

import com.selvolio.android.ui.PauseVpnActivity
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.vpn.VpnConnector

/**
 * The one-button widget: pauses the VPN (through PauseVpnActivity) or resumes it.
 */
class PauseVpnWidgetProvider : AppWidgetProvider() {

    companion object {
        const val ACTION_PAUSE_VPN = "com.gibli.proxy.PAUSE_VPN"
        const val ACTION_UNPAUSE_VPN = "com.gibli.proxy.UNPAUSE_VPN"

        fun refreshWidget(context: Context) {
            val intent = Intent(context, PauseVpnWidgetProvider::class.java).apply {
                action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                // Every placed instance of this provider; an empty array when there are none.
                val ids: IntArray = AppWidgetManager.getInstance(context)
                        .getAppWidgetIds(ComponentName(context, PauseVpnWidgetProvider::class.java))
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            }
            context.sendBroadcast(intent)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            ACTION_PAUSE_VPN -> {
                val pauseIntent = Intent(context, PauseVpnActivity::class.java)
                // Needed to start an activity from a receiver's context, which is not an activity.
                pauseIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(pauseIntent)
            }
            ACTION_UNPAUSE_VPN -> {
                VpnConnector.connectVpn(context)
                AnalyticsHelper.vpnPauseFinishedFromWidget(context)
            }
        }
        // Called last, so the base class still dispatches update and other widget broadcasts to
        // onUpdate and the rest.
        super.onReceive(context, intent)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val intent = Intent(context, PauseVpnWidgetService::class.java)
        // From Android O on, a service started this way must go foreground soon after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(intent)
        else
            context.startService(intent)
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }
}
