package com.selvolio.android.data.resources

/**
 * The CA certificate the app asks the user to install: its name, as shown in the device's
 * certificate store, and its PEM content.
 */
data class CaCertInformation(val certName: String, val certContent: String)
