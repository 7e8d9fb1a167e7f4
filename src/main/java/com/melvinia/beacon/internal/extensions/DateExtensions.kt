/*
 * Turns an ISO-8601 instant string into a short relative label, or a date for older instants,
 * using formatters built once at load. Both the instant and the current time are read in UTC.
 */
package com.melvinia.beacon.internal.extensions

import org.threeten.bp.Clock
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneOffset
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.ChronoUnit

private const val SHORT_DATE_PATTERN = "MMM d"
private const val SHORT_YEAR_DATE_PATTERN = "MMM d, yyyy"
private val shortDateFormatter = DateTimeFormatter.ofPattern(SHORT_DATE_PATTERN)
private val shortYearDateFormatter = DateTimeFormatter.ofPattern(SHORT_YEAR_DATE_PATTERN)

internal fun Int.isMoreThanOne() = this > 1

internal fun Int.isZero() = this == 0

internal fun String.relativeTime(justNowText: String): String {
  val dateTimeToFormat = LocalDateTime.ofInstant(Instant.parse(this), ZoneOffset.UTC)
  val nowDateTime = LocalDateTime.now(Clock.systemUTC())

  val year = dateTimeToFormat.year
  val currentYear = nowDateTime.year

  // Any instant from an earlier calendar year shows month, day and year, even if it is only hours
  // old.
  if (year < currentYear) {
    return dateTimeToFormat.format(shortYearDateFormatter)
  }

  // Counts are truncated whole units. For example, 3 days 5 hours ago gives "3d" and 9 days gives
  // "MMM d". A future instant makes every count negative and falls through to justNowText.
  val daysAgo = ChronoUnit.DAYS.between(dateTimeToFormat, nowDateTime)
  if (daysAgo > 7) {
    return dateTimeToFormat.format(shortDateFormatter)
  } else if (daysAgo > 0) {
    return "${daysAgo}d"
  }

  val hoursAgo = ChronoUnit.HOURS.between(dateTimeToFormat, nowDateTime)
  if (hoursAgo > 0) {
    return "${hoursAgo}h"
  }

  val minutesAgo = ChronoUnit.MINUTES.between(dateTimeToFormat, nowDateTime)
  if (minutesAgo > 0) {
    return "${minutesAgo}m"
  }

  return justNowText
}
