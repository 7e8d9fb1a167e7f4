package com.selvolio.android.data.resources

/**
 * host: the app backend's host name, without scheme (UrlBuilder prefixes "https://").
 * userAgent: sent to the backend and used by the web views. defaultGateway: the VPN gateway used
 * until the user picks a region.
 */
data class VpnInformation(val host: String, val userAgent: String, val defaultGateway: String)
