/*
 * Runnable that only invokes its action; IntroRunner posts it as the help step's timeout.
 */
package com.selvolio.android.util.intro

internal class HelpDismissTask(private val action: () -> Unit) : Runnable { override fun run() { action() } }
