package com.selvolio.android.util.vpn

import android.content.Context
import android.util.Log

import com.selvolio.android.util.TimeUtils

object VpnRestarter {
    /**
     * These fields are shared with RestartRunnable on its own thread. A non-null waitingThread
     * means a restart is pending.
     */
    internal var lastRunTime: Long = 0
    private var backoffExponent = 1
    internal var waitingThread: Thread? = null

    fun restart(context: Context, ignoreBackoff: Boolean = false) {
        if (ignoreBackoff) { // ignore the backoff and cancel waiting restart attempts, then restart the vpn immediately
            Log.v("VpnRestarter", "ignoring backoff")
            if (waitingThread != null) waitingThread!!.interrupt() // cancel previous restart attempts
            runRestart(context)
        } else {
            if (waitingThread != null) { // a restart attempt is already scheduled, so this one is skipped
                Log.v("VpnRestarter", "a restart is already scheduled")
                return
            }
            waitingThread = Thread(RestartRunnable(context))
            waitingThread!!.start()
        }
    }

    /**
     * After a reset, or when more than two minutes have passed, the exponent is 1 (2 s). Each run
     * within two minutes raises it by one: 2, 3 … 6 (64 s). Reaching 7 throws, as does a run less
     * than one second after the last.
     */
    internal fun calcBackoffExponent(): Int {
        val timeDiff = TimeUtils.now - lastRunTime
        if (timeDiff < TimeUtils.ONE_SECOND) {
            throw InterruptedException("the restart operation seems to be in a loop, it is executing too fast")
        }
        if (timeDiff > TimeUtils.ONE_MINUTE * 2) { // 2 minutes have passed since the last execution, reset the exponent to its default value
            backoffExponent = 1
        } else {
            backoffExponent++
        }
        if (backoffExponent >= 7) { // exponents 7 and up are at least 128 seconds, this should cancel the restart operation
            throw InterruptedException("the restart operation timed out, we shouldn't continue trying to restart")
        }
        return backoffExponent
    }

    internal fun runRestart(context: Context) {
        VpnConnector.connectVpn(context)
        // Clearing the pending thread lets the next restart schedule a new attempt.
        waitingThread = null
    }
}
