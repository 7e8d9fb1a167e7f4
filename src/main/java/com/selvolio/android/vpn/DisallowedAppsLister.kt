/*
 * Returns every DisallowedApps package id as a string, and can be called statically from Java.
 */
package com.selvolio.android.vpn

import kotlin.jvm.JvmStatic

object DisallowedAppsLister {

    @JvmStatic
    fun list(): List<String> {
        return DisallowedApps.values().toList().map { it.packageName }
    }

}
