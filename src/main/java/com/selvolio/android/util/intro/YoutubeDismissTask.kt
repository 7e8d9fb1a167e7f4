/*
 * Runnable that only invokes its action; IntroRunner posts it as the YouTube step's timeout.
 */
package com.selvolio.android.util.intro

internal class YoutubeDismissTask(private val action: () -> Unit) : Runnable { override fun run() { action() } }
