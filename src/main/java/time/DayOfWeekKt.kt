/*
 * Converts between ISO day numbers and DayOfWeek by shifting the zero-based enum ordinal by one.
 */
package time

import java.time.DayOfWeek

/**
 * @param isoDayNumber 1 = Monday, 7 = Sunday
 */
internal fun fromIsoDayNumber(isoDayNumber: Int): DayOfWeek {
    require(isoDayNumber in 1..7) {
        "Expected ISO day-of-week number in 1..7, got $isoDayNumber"
    }
    // Example: 7 gives entries[6], SUNDAY.
    return DayOfWeek.entries[isoDayNumber - 1]
}

/**
 * @return 1 = Monday, 7 = Sunday
 */
internal val DayOfWeek.isoDayNumber: Int
    get() = ordinal + 1
