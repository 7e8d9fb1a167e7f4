package com.selvolio.android.data.resources

/**
 * Keys for the outside services the app starts in VpnApplication.onCreate: the help desk
 * (melvinia), Amplitude and AppsFlyer.
 */
data class ApiKeys(val melvinia: String, val amplitude: String, val appsFlyer: String)
