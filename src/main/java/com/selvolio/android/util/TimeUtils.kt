/*
 * Holds second, minute, hour and day lengths in milliseconds and reads the system clock as epoch
 * milliseconds or whole epoch seconds.
 */
package com.selvolio.android.util

/**
 * Time units in milliseconds, and the current time.
 */
object TimeUtils {
    const val ONE_SECOND = 1000L
    const val ONE_MINUTE = 60 * ONE_SECOND
    const val ONE_HOUR = 60 * ONE_MINUTE
    /**
     * 86,400,000 ms, kept a Long.
     */
    const val ONE_DAY = 24 * ONE_HOUR

    /** The current time in epoch milliseconds. */
    val now: Long
        get() = System.currentTimeMillis()

    fun currentTimeInSeconds(): Long = convertMillisToSeconds(now)

    /** Whole seconds, rounded down: 5500 ms gives 5. */
    fun convertMillisToSeconds(millis: Long): Long = millis / ONE_SECOND
}
