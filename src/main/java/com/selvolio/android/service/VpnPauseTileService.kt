/*
 * A Quick Settings tile that pauses or resumes the VPN. While the tile is listening, a receiver
 * refreshes it on every app-widget update broadcast. A tap reconnects the VPN if it is paused;
 * otherwise it opens PauseVpnActivity. updateTile reads the pause state each time and sets the
 * icon and label to match.
 */
package com.selvolio.android.service

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Icon
import android.service.quicksettings.TileService

import com.selvolio.android.R
import com.selvolio.android.ui.PauseVpnActivity
import com.selvolio.android.util.vpn.VpnConnector
import com.selvolio.android.util.vpn.VpnPauseExpirationCheck

/**
 * A Quick Settings Android N+ tile for pausing and unpausing the VPN.
 */
class VpnPauseTileService : TileService() {

    private fun isPaused(): Boolean {
        return VpnPauseExpirationCheck.isPaused(this)
    }

    /**
     * Any ACTION_APPWIDGET_UPDATE broadcast triggers a redraw, so pause changes made elsewhere
     * show up while the tile is visible.
     */
    private val updateReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            updateTile()
        }
    }

    override fun onStartListening() {
        super.onStartListening()
        // The tile is refreshed before the receiver is registered, so it is correct as soon as it
        // becomes visible.
        updateTile()
        registerReceiver(updateReceiver, IntentFilter(AppWidgetManager.ACTION_APPWIDGET_UPDATE))
    }

    override fun onStopListening() {
        super.onStopListening()
        // unregisterReceiver throws if the receiver is not registered, and that exception is
        // swallowed here.
        try {
            unregisterReceiver(updateReceiver)
        } catch (e: Exception) {
            // Ignored: the receiver may not be registered.
        }
    }

    // The user interacted with the tile.
    override fun onClick() {
        if (isPaused()) {
            VpnConnector.connectVpn(this)
        } else {
            // Pausing is not done here. The activity handles it, and the panel collapses so the
            // activity can be seen. The new-task flag is needed because the activity starts from a
            // service.
            val intent = Intent(this, PauseVpnActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivityAndCollapse(intent)
        }

        // The tile is redrawn right after the tap. A pause chosen later in the activity reaches
        // the tile through the update broadcast or the next onStartListening.
        updateTile()
    }

    private fun updateTile() {
        // qsTile can be null, so every access below uses a safe call, and a null tile is simply
        // left unchanged.
        val thisTile = qsTile

        // A paused VPN shows the play icon with the unpause label; a running VPN shows the pause
        // icon with the pause label.
        if (isPaused()) {
            thisTile?.icon = Icon.createWithResource(applicationContext, R.drawable.core_ic_play)
            thisTile?.label = getString(R.string.core_unpause_vpn)
        } else {
            thisTile?.icon = Icon.createWithResource(applicationContext, R.drawable.core_ic_pause)
            thisTile?.label = getString(R.string.core_pause_vpn)
        }

        thisTile?.updateTile()
    }
}
