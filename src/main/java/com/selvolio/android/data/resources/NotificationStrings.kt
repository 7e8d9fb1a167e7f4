package com.selvolio.android.data.resources

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * Texts of the VPN status notification for each VPN state, and its status-bar icon.
 */
data class NotificationStrings(
    @StringRes val connected: Int,
    @StringRes val disconnected: Int,
    @StringRes val connecting: Int,
    @StringRes val disconnecting: Int,
    @DrawableRes val statusBarIcon: Int
)
