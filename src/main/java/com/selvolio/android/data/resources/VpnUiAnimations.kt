package com.selvolio.android.data.resources

import androidx.annotation.DrawableRes

/**
 * Drawables shown in the main screen's VPN icon for each VPN state.
 */
data class VpnUiAnimations(
    @DrawableRes val vpnOnDrawableRes: Int,
    @DrawableRes val vpnOffDrawableRes: Int,
    @DrawableRes val vpnConnectingDrawableRes: Int,
    @DrawableRes val vpnPausedDrawableRes: Int
)
