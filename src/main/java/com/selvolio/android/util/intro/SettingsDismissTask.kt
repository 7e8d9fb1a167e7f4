/*
 * Runnable that only invokes its action; IntroRunner posts it as the settings step's timeout.
 */
package com.selvolio.android.util.intro

internal class SettingsDismissTask(private val action: () -> Unit) : Runnable { override fun run() { action() } }
