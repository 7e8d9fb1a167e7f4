/*
 * Lets callers reach the app's ResourceProvider from a Context or a fragment; nothing is cached in
 * these helpers, so each call asks again.
 */
package com.selvolio.android.util

import android.content.Context

import androidx.fragment.app.Fragment

import com.selvolio.android.VpnApplication

/**
 * The argument and property forms of the lookups in ResourceProviderKt.kt; all hand on to
 * VpnApplication.getResourceProvider. The properties get their own JVM names, as their getters
 * would otherwise clash with the functions on the JVM.
 */
fun getResourceProvider(context: Context): ResourceProvider = VpnApplication.getResourceProvider(context)

fun getResourceProvider(fragment: Fragment): ResourceProvider = fragment.getResourceProvider()

val Context.resourceProvider: ResourceProvider
    @JvmName("resourceProviderOf") get() = VpnApplication.getResourceProvider(this)

/**
 * Both getters share the JVM name resourceProviderOf, which works because their receiver types
 * differ.
 */
val android.app.Fragment.resourceProvider: ResourceProvider
    @JvmName("resourceProviderOf") get() = getResourceProvider()
