/*
 * Converts epoch seconds to UTC date-times and parses date strings to midnight UTC. Formats
 * date-times as localized dates, custom patterns or Dutch relative phrases. Epoch and parse
 * results are fixed to UTC, and the localized formatters shift them into the requested zone only
 * when printing.
 */
package app.util

import app.util.android.AppLogger
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.time.format.FormatStyle
import java.time.temporal.ChronoUnit

fun epochToOffsetDateTime(epoch: Long): OffsetDateTime =
    Instant.ofEpochSecond(epoch).atOffset(ZoneOffset.UTC)

/**
 * Prints only the date part, so the time of day only matters where it moves the date across
 * midnight in zoneId.
 */
fun formatEpochSeconds(epoch: Long, zoneId: ZoneId = ZoneId.systemDefault()): String {
    val offsetDateTime = epochToOffsetDateTime(epoch)
    return offsetDateTime.formatLocalizedDate(zoneId = zoneId)
}

fun OffsetDateTime.formatLocalizedDateTime(
    dateFormatStyle: FormatStyle = FormatStyle.LONG,
    timeFormatStyle: FormatStyle = FormatStyle.SHORT,
    zoneId: ZoneId = ZoneId.systemDefault()
): String {
    return DateTimeFormatter
        .ofLocalizedDateTime(dateFormatStyle, timeFormatStyle)
        .withZone(zoneId)
        .format(this)
}


fun OffsetDateTime.formatLocalizedDate(
    formatStyle: FormatStyle = FormatStyle.LONG,
    zoneId: ZoneId = ZoneId.systemDefault()
): String {
    val formatter = DateTimeFormatter.ofLocalizedDate(formatStyle).withZone(zoneId)
    return formatter.format(this)
}

fun OffsetDateTime.formatWithPattern(pattern: String): String =
    format(DateTimeFormatter.ofPattern(pattern))

/**
 * Returns the parsed date at midnight with UTC offset, or null after logging when the text does
 * not match pattern.
 */
fun String.parseDate(pattern: String = "yyyy-MM-dd") =
    try {
        OffsetDateTime.of(
            LocalDate.parse(this, DateTimeFormatter.ofPattern(pattern)),
            LocalTime.MIDNIGHT,
            ZoneOffset.UTC,
        )
    } catch (exception: DateTimeParseException) {
        AppLogger.error(exception.toString())
        null
    }

/**
 * Text older than one week goes to absoluteDateFormat. Otherwise it becomes a Dutch "... geleden"
 * phrase, or "Zojuist" for the last second or for a moment later than now.
 */
fun OffsetDateTime.formatRelativeDate(
    absoluteDateFormat: (OffsetDateTime) -> String = {
        it.formatLocalizedDate()
    },
): String {
    val utcOffset = ZoneOffset.UTC
    val now = Instant.now().atOffset(utcOffset)
    // 7 * 24 * 60 * 60 = 604800 seconds. Exactly seven days ago is not more than that, so it falls
    // through and gives "1 week geleden".
    val isMoreThanAWeekAgo = ChronoUnit.SECONDS.between(this, now) > 7 * 24 * 60 * 60
    if (isMoreThanAWeekAgo) return absoluteDateFormat(this)
    val years = ChronoUnit.YEARS.between(this, now)
    val months = ChronoUnit.MONTHS.between(this, now)
    val weeks = ChronoUnit.WEEKS.between(this, now)
    val days = ChronoUnit.DAYS.between(this, now)
    val hours = ChronoUnit.HOURS.between(this, now)
    val minutes = ChronoUnit.MINUTES.between(this, now)
    val seconds = ChronoUnit.SECONDS.between(this, now)
    // Branches run from the largest unit down, so the first unit with a count of at least one
    // wins. For example, 90 minutes ago gives hours = 1 and "1 uur geleden", and 150 seconds gives
    // "2 minuten geleden".
    return when {
        years >= 1 -> "$years jaar geleden"
        months >= 2 -> "$months maanden geleden"
        months >= 1 -> "1 maand geleden"
        weeks >= 2 -> "$weeks weken geleden"
        weeks >= 1 -> "1 week geleden"
        days >= 2 -> "$days dagen geleden"
        days >= 1 -> "1 dag geleden"
        hours >= 2 -> "$hours uur geleden"
        hours >= 1 -> "1 uur geleden"
        minutes >= 2 -> "$minutes minuten geleden"
        minutes >= 1 -> "1 minuut geleden"
        seconds >= 2 -> "$seconds seconden geleden"
        else -> "Zojuist"
    }
}
