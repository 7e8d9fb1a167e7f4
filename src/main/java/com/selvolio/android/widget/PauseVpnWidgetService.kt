/*
 * Redraws every pause widget so that a single tap target toggles the VPN pause. Like the dashboard
 * service, it enters the foreground with a minimal notification on Android O and later and reads
 * the pause state once. For each widget ID it sets a click broadcast to PauseVpnWidgetProvider and
 * the matching label before pushing the view. The notification is removed at the end.
 */
package com.selvolio.android.widget

import android.app.IntentService
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.selvolio.android.R
import com.selvolio.android.util.resourceProvider
import com.selvolio.android.util.vpn.VpnPauseExpirationCheck

class PauseVpnWidgetService : IntentService("PauseVpnWidgetService") {

    companion object {
        /**
         * Other classes can read this value, but only this class can change it. It differs from
         * the dashboard service's notification ID.
         */
        var FOREGROUND_NOTIFICATION_ID = 13334
            private set
    }

    override fun onHandleIntent(intent: Intent?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notification = NotificationCompat.Builder(this, "widget-channel")
                    .setContentTitle(getString(R.string.core_refreshing_widget))
                    .setSmallIcon(R.drawable.core_stat_fire)
                    .setLocalOnly(true)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .build()
            startForeground(FOREGROUND_NOTIFICATION_ID, notification)
        }

        val widgetManager = getWidgetManager()
        val widget = ComponentName(packageName, PauseVpnWidgetProvider::class.java.name)
        val widgetIds = widgetManager.getAppWidgetIds(widget)
        val pausedExpirationStatus = VpnPauseExpirationCheck.isPaused(this)

        for (id in widgetIds) {
            val intentWidget = Intent(this, PauseVpnWidgetProvider::class.java).apply {
                // The tap sends the unpause action while paused and the pause action otherwise, so
                // each tap asks for the opposite of the state the widget shows.
                action =  if (pausedExpirationStatus) {
                    "com.gibli.proxy.UNPAUSE_VPN"
                } else {
                    "com.gibli.proxy.PAUSE_VPN"
                }
            }
            val pendingIntentWidget: PendingIntent = PendingIntent.getBroadcast(this, 0, intentWidget, 0)
            val name = resourceProvider.appName
            val text = getString(if (pausedExpirationStatus) { R.string.core_unpause_vpn } else { R.string.core_pause_vpn}, name)

            createView().apply {
                // Attaches the broadcast to the R.id.widget view and fills pause_text with the
                // unpause or pause string, formatted with the app name.
                setOnClickPendingIntent(R.id.widget, pendingIntentWidget)
                setTextViewText(R.id.pause_text, text)

                widgetManager.updateAppWidget(id, this)
            }
        }

        stopForeground(true)
    }

    internal fun createView(): RemoteViews {
        return RemoteViews(packageName, R.layout.core_widget_pause)
    }

    internal fun getWidgetManager(): AppWidgetManager = AppWidgetManager.getInstance(this)

}
