/*
 * Builds a dialog that lists pause durations and reports the user's choice to a
 * PauseSelectedListener as a number of seconds, or reports a cancel. The companion maps the picked
 * list index to milliseconds and converts that to seconds. When a context is given, it also
 * schedules a PauseExpirationWorker. The builder is made once in the constructor, so show can be
 * called again and again.
 */
package com.selvolio.android.util

import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import com.selvolio.android.R
import com.selvolio.android.service.worker.PauseExpirationWorker

/**
 * A class for showing the dialog to pause the vpn.  Only needs to be created once and it can
 * be invoked whenever you want to show the dialog.
 */
class PauseVpnDialog {
    companion object {
        internal val TEN_MIN_INDEX = 0
        internal val ONE_HOUR_INDEX = 1
        internal val ONE_DAY_INDEX = 2

        /**
         * This overload passes no context, so it notifies the listener but schedules no expiration
         * worker.
         */
        internal fun pauseClicked(selectedItem: Int, listener: PauseSelectedListener) = pauseClicked(null, selectedItem, listener)
        internal fun pauseClicked(context: Context?, selectedItem: Int, listener: PauseSelectedListener) {
            // Indexes come straight from the item position in core_pause_vpn, so the array order
            // must match. For example, index 1 gives ONE_HOUR millis before conversion, and any
            // other index throws.
            val millis: Long = when(selectedItem) {
                TEN_MIN_INDEX -> 10 * TimeUtils.ONE_MINUTE
                ONE_HOUR_INDEX -> TimeUtils.ONE_HOUR
                ONE_DAY_INDEX -> TimeUtils.ONE_DAY
                else -> throw IllegalArgumentException("No seconds associated with index: $selectedItem")
            }
            listener.onTimeoutSelected(TimeUtils.convertMillisToSeconds(millis))
            context?.let { PauseExpirationWorker.schedule(it) }
        }
        internal fun cancelClicked(listener: PauseSelectedListener) = listener.onPauseCancelled()
    }

    interface PauseSelectedListener {
        fun onTimeoutSelected(pauseSeconds: Long)
        fun onPauseCancelled()
    }

    private val builder : AlertDialog.Builder

    constructor(context: Context, listener: PauseSelectedListener) {
        this.builder = AlertDialog.Builder(context, R.style.core_LightDialog)
            .setTitle(context.getString(R.string.core_pause_vpn, context.getResourceProvider().getAppName()))
            .setCancelable(false)
            .setItems(R.array.core_pause_vpn) { _: DialogInterface, which: Int -> pauseClicked(context, which, listener) }
            .setNegativeButton(R.string.core_cancel, { _: DialogInterface, _: Int -> cancelClicked(listener) })
    }

    constructor(builder: AlertDialog.Builder) {
        this.builder = builder
    }

    fun show() {
        builder.show()
    }
}
