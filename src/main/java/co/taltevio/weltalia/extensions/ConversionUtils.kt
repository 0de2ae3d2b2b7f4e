/*
 * Converts loosely typed values from Rhino scripts into Kotlin types, falling back to a
 * caller-chosen default, or null for dates, when a value has an unusable type. The numeric
 * converters share jsObjectToNumber, and the date converter renders the value as a string, then
 * tries a fixed list of ISO-style formats.
 */
@file:JvmName("ConversionUtils")

package co.taltevio.weltalia.extensions

import org.mozilla.javascript.ScriptableObject
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneOffset
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.TemporalAccessor
import org.threeten.bp.temporal.TemporalQueries

import timber.log.Timber

private val ISO_SIMPLE_OFFSET_DATE_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern(
    "yyyy-MM-dd'T'HH:mm:ssZ"
)
private val DATE_TIME_FORMATTERS = arrayOf(
    ISO_SIMPLE_OFFSET_DATE_TIME,
    DateTimeFormatter.ISO_INSTANT,
    DateTimeFormatter.ISO_DATE,
    DateTimeFormatter.ISO_LOCAL_DATE_TIME,
    DateTimeFormatter.ISO_OFFSET_DATE_TIME
)

/**
 * A string counts as true only for "true" in any case; every other string gives false, not the
 * default.
 */
fun Any?.jsObjectToBoolean(default: Boolean = false): Boolean {
    return when (this) {
        is Boolean -> this
        is String -> this.toBoolean()
        else -> default
    }
}

fun Any?.jsObjectToString(default: String = ""): String {
    return when (this) {
        is CharSequence -> this.toString() // a JS string made by joining is a Rhino ConsString
        is Number ->
            if (this.toDouble() % 1 == 0.0) {
                this.toLong().toString()
            } else {
                this.toString()
            }
        else -> default
    }
}

/**
 * A string that does not parse as a double gives null, so the public converters fall back to their
 * default.
 */
private fun Any?.jsObjectToNumber(): Number? {
    return when (this) {
        is Number -> this
        is String -> this.toDoubleOrNull()
        else -> null
    }
}

fun Any?.jsObjectToDouble(default: Double = 0.0): Double {
    return jsObjectToNumber()?.toDouble() ?: default
}

fun Any?.jsObjectToFloat(default: Float = 0f): Float {
    return jsObjectToNumber()?.toFloat() ?: default
}

/**
 * The number is truncated toward zero, so 2.9 becomes 2.
 */
fun Any?.jsObjectToInt(default: Int = 0): Int {
    return jsObjectToNumber()?.toInt() ?: default
}

fun Any?.jsObjectToLong(default: Long = 0L): Long {
    return jsObjectToNumber()?.toLong() ?: default
}

fun Any?.jsObjectToDateTime(): OffsetDateTime? {
    val string = jsObjectToString()
    if (string.isNotEmpty()) {
        // Formatters are tried in array order and the first successful parse wins; each failure is
        // only logged at debug level.
        for (formatter in DATE_TIME_FORMATTERS) {
            try {
                val temporalAccessor = formatter.parse(string)
                return temporalAccessorToOffsetDateTime(temporalAccessor)
            } catch (e: Exception) {
                Timber.d(e)
            }
        }
    }
    return null
}

private fun temporalAccessorToOffsetDateTime(temporalAccessor: TemporalAccessor): OffsetDateTime {
    // A value without an offset is read as UTC, and one without a time of day becomes the start of
    // that day.
    val offset = temporalAccessor.query(TemporalQueries.offset()) ?: ZoneOffset.UTC
    val time = if (temporalAccessor.query(TemporalQueries.localTime()) != null) {
        LocalDateTime.from(temporalAccessor).atOffset(offset)
    } else {
        LocalDate.from(temporalAccessor)
            .atStartOfDay(offset).toOffsetDateTime()
    }
    return time
}

fun ScriptableObject.arguments(argName: String): List<Any?> {
    // For a Rhino Arguments object, the count is read from the property named by argName; any
    // other object uses its size().
    val size = if (className == "Arguments") {
        this[argName, this] as Int
    } else {
        this.size()
    }
    return (0 until size).map {
        this[it, this]
    }
}
