/*
 * Turns durations, measured in the unit the TimeUtils constants share, into localized plural
 * strings. mainUi floors elapsed time to its largest whole unit. membershipStatusHeader rounds
 * remaining time up by adding one. exactTimeDescription splits a duration into days, hours and
 * minutes and joins the nonzero parts.
 */
package com.selvolio.android.util.formatter

import android.content.Context

import com.selvolio.android.R
import com.selvolio.android.util.TimeUtils.ONE_DAY
import com.selvolio.android.util.TimeUtils.ONE_HOUR
import com.selvolio.android.util.TimeUtils.ONE_MINUTE

object TimeConnectedFormatter {

    fun mainUi(context: Context, timeConnected: Long): String {
        val (time, plural) = when {
            // These values are floored, so 90 minutes shows as 1 hour and anything under one
            // minute shows 0 minutes.
            timeConnected < ONE_HOUR -> Pair(timeConnected / ONE_MINUTE, R.plurals.core_time_connected_minutes)
            timeConnected < ONE_DAY -> Pair(timeConnected / ONE_HOUR, R.plurals.core_time_connected_hours)
            else -> Pair(timeConnected / ONE_DAY, R.plurals.core_time_connected_days)
        }

        return context.resources.getQuantityString(plural, time.toInt(), time)
    }

    fun membershipStatusHeader(context: Context, timeRemaining: Long): String {
        val (time, plural) = when {
            // One is added even on exact multiples, so exactly one day remaining shows as 2 days.
            timeRemaining >= ONE_DAY -> Pair((timeRemaining / ONE_DAY) + 1, R.plurals.core_stay_connected_days)
            timeRemaining >= ONE_HOUR -> Pair((timeRemaining / ONE_HOUR) + 1, R.plurals.core_stay_connected_hours)
            else -> Pair((timeRemaining  / ONE_MINUTE) + 1, R.plurals.core_stay_connected_minutes)
        }

        return context.resources.getQuantityString(plural, time.toInt(), time)
    }

    fun exactTimeDescription(context: Context, time: Long): String {
        val days = time / ONE_DAY
        // Each part is what remains after removing the larger units, and any time below a minute
        // is dropped.
        val hours = (time - (days * ONE_DAY)) / ONE_HOUR
        val minutes = (time - (days * ONE_DAY) - (hours * ONE_HOUR)) / ONE_MINUTE

        val daysText = context.resources.getQuantityString(R.plurals.core_days, days.toInt(), days)
        val hoursText = context.resources.getQuantityString(R.plurals.core_hours, hours.toInt(), hours)
        val minutesText = context.resources.getQuantityString(R.plurals.core_minutes, minutes.toInt(), minutes)

        // Zero parts are left out, but if all three are zero the three zero strings are joined.
        return when {
            days > 0 && hours > 0 && minutes > 0 -> "$daysText, $hoursText, $minutesText"
            days > 0 && hours > 0 -> "$daysText, $hoursText"
            days > 0 && minutes > 0 -> "$daysText, $minutesText"
            hours > 0 && minutes > 0 -> "$hoursText, $minutesText"
            days > 0 -> daysText
            hours > 0 -> hoursText
            minutes > 0 -> minutesText
            else -> "$daysText, $hoursText, $minutesText"
        }
    }
}
