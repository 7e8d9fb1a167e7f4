/*
 * Holds five finished UI texts: three VPN states and two for unsupported devices.
 */
package com.selvolio.android.data.resources

data class VpnUiStrings(
    val stateConnected: String,
    val stateDisconnected: String,
    val statePaused: String,
    val vpnNotSupported: String,
    val vpnNotSupportedDescription: String
)
