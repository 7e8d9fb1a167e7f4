/*
 * Extension functions that get the app's ResourceProvider from a Context or from either Fragment
 * type. The fragment versions throw if no activity is attached.
 */
@file:JvmName("ResourceProviderKt")

package com.selvolio.android.util

import android.content.Context

import androidx.fragment.app.Fragment

import com.selvolio.android.VpnApplication

fun Context.getResourceProvider() : ResourceProvider = VpnApplication.getResourceProvider(this)
fun Fragment.getResourceProvider() : ResourceProvider = VpnApplication.getResourceProvider(this.activity!!)
fun android.app.Fragment.getResourceProvider() : ResourceProvider = VpnApplication.getResourceProvider(this.activity!!)
