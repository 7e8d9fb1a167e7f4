/*
 * String helpers for the UI: HTML rendered into spans, with list tags sent through
 * HtmlListTagHandler, along with preview and title formatting and checks on file extensions,
 * emails and hex colors. The functions share no state beyond the constants below.
 */
package com.melvinia.beacon.internal.extensions

import android.os.Build
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.widget.TextView
import androidx.core.text.HtmlCompat
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneOffset
import org.threeten.bp.format.DateTimeFormatter
import java.util.regex.Pattern

private const val PARAM_NAME = "name"
private const val PARAM_START = "{{ "
private const val PARAM_END = " }}"
private val whiteSpacePattern = Regex("\\s+")

internal fun bindPreviewText(previewText: String, previewTV: TextView) {
  val text = previewText.cleanUpPreview()

  if (text.isNotBlank()) {
    previewTV.text = text
    previewTV.show()
  } else {
    previewTV.hide()
  }
}

internal fun String.cleanUpPreview(): String {
  // For example, "<p>Hi\n  there</p>" becomes "Hi there…". Blank input stays blank, so
  // bindPreviewText hides the view.
  val text = fromHtmlCompact().trim().replace(whiteSpacePattern, " ")
  return if (text.isNotBlank()) {
    "$text…"
  } else text
}

/**
 * Only the exact "{{ name }}", spaces included, is replaced. A null receiver yields "".
 */
internal fun String?.formatName(name: String) =
    this?.replace("$PARAM_START$PARAM_NAME$PARAM_END", name, ignoreCase = false) ?: ""

internal fun String.fromHtmlCompact(): Spanned =
    HtmlCompat.fromHtml(
        this,
        HtmlCompat.FROM_HTML_MODE_COMPACT
    )

internal fun String.fromHtml(): Spanned =
    HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH)

internal fun String.fromHtml(imageGetter: Html.ImageGetter): Spanned {
  // On api 24+ list tags are renamed so that they reach the custom tag handler
  return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
    Html.fromHtml(
        HtmlListTagHandler.replaceHtmlListTagsWithCustomListTags(this),
        Html.FROM_HTML_MODE_LEGACY,
        imageGetter,
        HtmlListTagHandler())
  } else {
    Html.fromHtml(
        this,
        imageGetter,
        HtmlListTagHandler())
  }
}

internal fun String.isExtensionValid(
  validExtensions: List<String>
): Boolean {
  val lastIndexOfDot = lastIndexOf('.')
  // Without a dot, or with the dot only at index 0 as in ".png", this returns false.
  // validExtensions entries must be lowercase and dotless to match.
  return if (lastIndexOfDot > 0) {
    val fileExtension = substring(lastIndexOfDot + 1).toLowerCase()
    validExtensions.contains(fileExtension)
  } else false
}

internal fun String.isImageFileExtension(): Boolean {
  val lastIndexOfDot = lastIndexOf('.')
  if (lastIndexOfDot > 0) {
    val potentialImageExtension = substring(lastIndexOfDot + 1).toLowerCase()
    return potentialImageExtension in listOf("bmp", "jpg", "png", "jpeg")
  }
  return false
}

internal fun String.initials(): String {
  if (this.isNotBlank()) {
    val trimmed = this.trim()
    // Splits on single whitespace characters and uses the first and last parts. For example, "foo
    // bar baz" gives "FB".
    val names = trimmed.split("\\s".toRegex())
    if (names.size == 1) {
      return names.first().firstLetterAsCapital()
    } else if (names.size > 1) {
      return names.first().firstLetterAsCapital() + names.last().firstLetterAsCapital()
    }
  }
  return ""
}

/**
 * Needs text that is nonblank after trimming, or substring throws.
 */
internal fun String.firstLetterAsCapital() = this.trim().substring(0, 1).capitalize()

internal fun String.formatForConversationTitle(): String {
  val dateTimeToFormat = LocalDateTime.ofInstant(Instant.parse(this), ZoneOffset.UTC)
  // The suffix is quoted as a literal after a leading space. Day 22 yields " 22nd", then the month
  // name and year.
  return DateTimeFormatter.ofPattern(" d'${dayNumberSuffix(dateTimeToFormat.dayOfMonth)}' MMMM yyyy")
      .format(dateTimeToFormat)
}

private fun dayNumberSuffix(day: Int): String {
  // 11 to 13 take "th" before the last-digit rule, while 21 still gets "st".
  if (day in 11..13) {
    return "th"
  }
  return when (day % 10) {
    1    -> "st"
    2    -> "nd"
    3    -> "rd"
    else -> "th"
  }
}

internal fun String.isValidForEmail(): Boolean {
  val regex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" +
      "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"
  val pattern = Pattern.compile(regex)
  val matcher = pattern.matcher(this)
  return matcher.matches()
}

internal fun String.parseColor(): Int {
  // "#RRGGBB" gets alpha ff and "#AARRGGBB" is used as is. Other lengths and non-hex digits throw.
  if (this[0] == '#') {
    var color = java.lang.Long.parseLong(this.substring(1), 16)
    if (this.length == 7) {
      color = color or 0x00000000ff000000L
    } else if (this.length != 9) {
      throw IllegalArgumentException("Unknown color")
    }
    return color.toInt()
  }
  throw IllegalArgumentException("Unknown color")
}

internal fun String.toSpannableStringBuilder() = SpannableStringBuilder(this)
