/*
 * Returns every BrowserApps package id as a string, and can be called statically from Java.
 */
package com.selvolio.android.vpn

import kotlin.jvm.JvmStatic

object BrowserAppsLister {

    @JvmStatic
    fun list(): List<String> {
        return BrowserApps.values().toList().map { it.packageName }
    }

}
