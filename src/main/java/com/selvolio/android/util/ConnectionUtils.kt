/*
 * Reports whether the active network is connected; with no active network, the null-safe
 * comparison yields false instead of throwing.
 */
package com.selvolio.android.util

import android.content.Context
import android.net.ConnectivityManager

object ConnectionUtils {
    /**
     * True when the device has a network that is connected (Wi-Fi, mobile data or other).
     */
    fun hasInternetConnection(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
