/*
 * Runnable that only invokes its action; IntroRunner posts it as the share step's timeout.
 */
package com.selvolio.android.util.intro

internal class ShareDismissTask(private val action: () -> Unit) : Runnable { override fun run() { action() } }
