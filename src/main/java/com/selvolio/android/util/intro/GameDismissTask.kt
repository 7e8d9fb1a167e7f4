/*
 * Runnable that only invokes its action; IntroRunner posts it as the game step's timeout.
 */
package com.selvolio.android.util.intro

internal class GameDismissTask(private val action: () -> Unit) : Runnable { override fun run() { action() } }
