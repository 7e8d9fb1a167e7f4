/*
 * Runnable that only invokes its action; IntroRunner posts it as the chart step's timeout.
 */
package com.selvolio.android.util.intro

internal class ChartDismissTask(private val action: () -> Unit) : Runnable {
    override fun run() {
        action()
    }
}
