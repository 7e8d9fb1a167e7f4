/*
 * Runs on the thread VpnRestarter.restart starts: it sleeps 2^exp seconds for the backoff
 * exponent, then reconnects through VpnRestarter.runRestart if waitingThread is still set and not
 * interrupted, and otherwise clears the shared waitingThread and lastRunTime so the next restart
 * starts fresh.
 */
package com.selvolio.android.util.vpn

import android.content.Context
import android.util.Log

import com.selvolio.android.util.TimeUtils

import kotlin.math.pow

internal class RestartRunnable(private val context: Context) : Runnable {
    override fun run() {
        try {
            // Throws InterruptedException when called within one second of the last run or once
            // the exponent reaches 7, and the catch below treats that like an interruption.
            val exp = VpnRestarter.calcBackoffExponent()
            Log.v("VpnRestarter", "waiting for backoff. exponential: $exp")
            // wait 2^exp seconds: 2, then 4, then 8, etc
            Thread.sleep(2.0.pow(exp.toDouble()).toFloat().toLong() * TimeUtils.ONE_SECOND)
            if (VpnRestarter.waitingThread != null && !(VpnRestarter.waitingThread!!.isInterrupted)) {
                Log.v("VpnRestarter", "restarting the vpn, after the backoff")
                VpnRestarter.runRestart(context)
                VpnRestarter.lastRunTime = TimeUtils.now
            } else {
                Log.v("VpnRestarter", "the restart was interrupted")
                VpnRestarter.waitingThread = null
                VpnRestarter.lastRunTime = 0
            }
        } catch (e: InterruptedException) {
            e.printStackTrace()
            Log.v("VpnRestarter", "an interruption was caught during the restart")
            VpnRestarter.waitingThread = null
            VpnRestarter.lastRunTime = 0
        }
    }
}
