/*
 * Redraws every dashboard widget from the current VPN, pause and gamification state. The provider
 * starts this service from onUpdate. On Android O and later it first posts a minimal notification
 * and enters the foreground, as a service started with startForegroundService must. For each
 * widget ID it then builds fresh RemoteViews whose buttons, texts and icons follow the VPN-on and
 * paused flags, and whose click broadcasts carry to the provider the action that flips the current
 * state. The notification is removed once all widgets have been pushed.
 */
package com.selvolio.android.widget

import android.app.IntentService
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.util.resourceProvider
import com.selvolio.android.util.formatter.TimeConnectedFormatter
import com.selvolio.android.util.gamification.GamificationHelper
import com.selvolio.android.util.vpn.VpnPauseExpirationCheck

class DashboardWidgetService : IntentService("PauseVpnWidgetService") {

    override fun onHandleIntent(intent: Intent?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notification = NotificationCompat.Builder(this, "widget-channel")
                    .setContentTitle(getString(R.string.core_refreshing_widget))
                    .setSmallIcon(R.drawable.core_stat_fire)
                    .setLocalOnly(true)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .build()
            // This ID differs from PauseVpnWidgetService's, so the two services' foreground
            // notifications don't replace each other.
            startForeground(FOREGROUND_NOTIFICATION_ID, notification)
        }

        val widgetManager = getWidgetManager()
        val widget = ComponentName(packageName, DashboardWidgetProvider::class.java.name)
        val widgetIds = widgetManager.getAppWidgetIds(widget)
        // Both flags are read once before the loop, so every widget updated in one pass shows the
        // same state.
        val isVPNOn = Config.getInstance(this).isVpnOn
        val vpnPaused = VpnPauseExpirationCheck.isPaused(this)

        for (id in widgetIds) {
            // Each button's action is the opposite of the current state. While paused a tap sends
            // ACTION_UNPAUSE_VPN and otherwise ACTION_PAUSE_VPN. Likewise the enable button sends
            // ACTION_VPN_STOP while on and ACTION_VPN_START while off.
            val pauseIntent = Intent(this, DashboardWidgetProvider::class.java).apply {
                this.action =  if (vpnPaused) {
                    DashboardWidgetProvider.ACTION_UNPAUSE_VPN
                } else {
                    DashboardWidgetProvider.ACTION_PAUSE_VPN
                }
            }
            val enableIntent = Intent(this, DashboardWidgetProvider::class.java).apply {
                this.action =  if (isVPNOn) {
                    DashboardWidgetProvider.ACTION_VPN_STOP
                } else {
                    DashboardWidgetProvider.ACTION_VPN_START
                }
            }
            val pausePendingIntent: PendingIntent = PendingIntent.getBroadcast(this, 0, pauseIntent, 0)
            val enablePendingIntent: PendingIntent = PendingIntent.getBroadcast(this, 0, enableIntent, 0)
            val appName = resourceProvider.appName

            val pauseText = getString(if (vpnPaused) { R.string.core_unpause_vpn}
            else { R.string.core_pause_vpn},
                    appName)
            val enableText = getString(if (isVPNOn) { R.string.core_disable_vpn}
            else { R.string.core_enable_vpn }, appName)

            createView().apply {
                setOnClickPendingIntent(R.id.pause_view, pausePendingIntent)
                setOnClickPendingIntent(R.id.enable_view, enablePendingIntent)
                setTextViewText(R.id.pause_text, pauseText)
                setTextViewText(R.id.enable_text, enableText)
                // When the VPN is off the pause button is hidden, and when it is on the button is
                // shown. The enable icon is stop while on and play while off, matching the action
                // its tap sends.
                if (isVPNOn) {
                    setImageViewResource(R.id.enable_icon, R.drawable.core_ic_stop)
                    setViewVisibility(R.id.pause_view, View.VISIBLE)
                } else {
                    setImageViewResource(R.id.enable_icon, R.drawable.core_ic_play)
                    setViewVisibility(R.id.pause_view, View.GONE)
                }
                // The paused state takes precedence over on/off. While paused the enable button is
                // hidden and the status reads paused whatever isVPNOn says. For example, on and
                // paused shows only the pause button, with a play icon.
                if (vpnPaused) {
                    setViewVisibility(R.id.enable_view, View.GONE)
                    setImageViewResource(R.id.pause_icon, R.drawable.core_ic_play)
                    setTextViewText(R.id.vpn_status, getString(R.string.core_vpn_is_paused))
                } else {
                    setViewVisibility(R.id.enable_view, View.VISIBLE)
                    setImageViewResource(R.id.pause_icon, R.drawable.core_ic_pause)
                    if (isVPNOn) {
                        setTextViewText(R.id.vpn_status,  getString(R.string.core_vpn_is_enabled))
                    } else {
                        setTextViewText(R.id.vpn_status, getString(R.string.core_vpn_is_disabled))
                    }
                }

                // Inside apply, this refers to the RemoteViews, so the service must be named
                // explicitly as the Context.
                val gamificationHelper = GamificationHelper(this@DashboardWidgetService)
                val tier = gamificationHelper.currentTier
                val streak = gamificationHelper.currentStreak

                // The connected time appears only when the VPN is on and not paused, and it is
                // formatted from the current streak. In every other case the field is set to an
                // empty string.
                if (isVPNOn && vpnPaused.not()) {
                    val timeConnected = TimeConnectedFormatter.exactTimeDescription(this@DashboardWidgetService, streak)
                    setTextViewText(R.id.connected_time, getString(R.string.core_time_connected, timeConnected))
                } else {
                    setTextViewText(R.id.connected_time, "")
                }
                // A null tier falls back to "bronze". capitalize upper-cases only the first
                // letter, so "gold" becomes "Gold" and "GOLD" stays "GOLD".
                setTextViewText(R.id.gamification_level_text,  getString(R.string.core_level_status, (tier?.name ?: "bronze").capitalize()))
                // The match lowercases the tier name, so "Gold" and "GOLD" both pick the gold
                // trophy. A null tier or any unlisted name gets the bronze one.
                setImageViewResource(R.id.gamification_icon, when (tier?.name?.toLowerCase()) {
                    "silver" -> R.drawable.core_trophy_silver
                    "gold" -> R.drawable.core_trophy_gold
                    "platinum" -> R.drawable.core_trophy_platinum
                    "diamond" -> R.drawable.core_trophy_diamond
                    else -> R.drawable.core_trophy_bronze})

                // Pushes this widget's complete view. Each ID gets its own RemoteViews from
                // createView.
                widgetManager.updateAppWidget(id, this)
            }
        }
        // Leaves the foreground state and removes the notification after every widget has been
        // pushed. With no widgets placed the loop does nothing, and this still runs.
        stopForeground(true)
    }

    internal fun createView(): RemoteViews {
        return RemoteViews(packageName, R.layout.core_widget_dashboard)
    }

    internal fun getWidgetManager(): AppWidgetManager = AppWidgetManager.getInstance(this)

    companion object {
        const val FOREGROUND_NOTIFICATION_ID = 13335
    }
}
