/*
 * Reports the VPN as paused only while the stored pause expiration lies after the current time in
 * seconds, so 0 never counts.
 */
package com.selvolio.android.util.vpn

import android.content.Context

import com.selvolio.android.data.Config
import com.selvolio.android.util.TimeUtils

object VpnPauseExpirationCheck {
    fun isPaused(context: Context): Boolean {
        return isPaused(Config.getInstance(context))
    }

    fun isPaused(config: Config): Boolean {
        return config.pauseExpiration > TimeUtils.currentTimeInSeconds()
    }
}
