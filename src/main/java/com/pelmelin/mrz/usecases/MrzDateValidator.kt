/*
 * Checks whether a full or partial MRZ date of up to six characters is plausible, where a filler
 * string marks unknown parts. The input is cut into two-character chunks. The position of Y, M and
 * D in the DateFormat name picks the chunk for each field. The parsed year and month then cap the
 * day check, so February and 30-day months limit the day. Fields missing from short input count as
 * valid.
 */
package com.pelmelin.mrz.usecases

import com.pelmelin.core.configuration.DateFormat

class MrzDateValidator {

    /**
     * x is placed inside a regex character class, so every character of it is accepted as input.
     * For example, a format named YYMMDD with input "2402" gives chunks ["24","02"]: year 24,
     * month 2 and no day, which is valid.
     */
    fun isValidDate(input: String, dateFormat: DateFormat, x: String, sixDigitsOnly: Boolean): Boolean {
        if (sixDigitsOnly && input.length != 6) return false
        if (input.length > 6 || !Regex("^[0-9$x]*$").matches(input)) return false

        val splitInput = input.chunked(2)

        val year = checkYear(extractField(splitInput, dateFormat, 'Y'), x)
        val month = checkMonth(extractField(splitInput, dateFormat, 'M'), x)
        val day = checkDay(extractField(splitInput, dateFormat, 'D'), x, year.value, month.value)

        return year.valid && month.valid && day.valid
    }

    private fun extractField(list: List<String>, format: DateFormat, field: Char): String? {
        // The letter's position divided by two gives the chunk index. For example, 'M' in a name
        // DDMMYY sits at position 2, so it maps to chunk 1.
        val index = format.name.indexOf(field) / 2
        return if (index < list.size) list[index] else null
    }

    private class DateCheckResult(val valid: Boolean, val value: Int? = null)

    /**
     * True when the filler sits at only one end of the chunk. With filler "<", the chunk "<5" is a
     * mismatch, while "<<" counts as wholly unknown and passes.
     */
    private fun isFillerMismatch(string: String, filler: String): Boolean =
        (string.startsWith(filler) && !string.endsWith(filler)) || (!string.startsWith(filler) && string.endsWith(filler))

    private fun checkYear(string: String?, filler: String): DateCheckResult {
        if (string == null) return DateCheckResult(true)
        if (isFillerMismatch(string, filler)) return DateCheckResult(false)
        if (string.startsWith(filler)) return DateCheckResult(true)

        /**
         * A trailing one-character chunk yields no value, so the day check cannot use it.
         */
        return DateCheckResult(true, if (string.length == 2) string.toInt() else null)
    }

    private fun checkMonth(string: String?, filler: String): DateCheckResult {
        if (string == null) return DateCheckResult(true)
        if (isFillerMismatch(string, filler)) return DateCheckResult(false)
        if (string.startsWith(filler)) return DateCheckResult(true)

        // A leading digit above 1 rejects months such as "2x" early. The second check rejects "13"
        // to "19".
        if (string[0].digitToInt() > 1) return DateCheckResult(false)
        if (string.toInt() > 12) return DateCheckResult(false)

        return DateCheckResult(true, if (string.length == 2) string.toInt() else null)
    }

    private fun checkDay(string: String?, filler: String, year: Int?, month: Int?): DateCheckResult {
        if (string == null) return DateCheckResult(true)
        if (isFillerMismatch(string, filler)) return DateCheckResult(false)
        if (string.startsWith(filler)) return DateCheckResult(true)

        if (string.length == 1) {
            // Only the first digit of the day is known
            val max = if (month != null && month == 2) 2 else 3
            return DateCheckResult(string.toInt() <= max)
        }

        val max = when {
            // An unknown month allows up to 31 days.
            month == null -> 31
            // Any year divisible by 4 is treated as a leap year, and an unknown year allows 29.
            // For example, year 23 gives 28 and year 24 gives 29.
            month == 2 -> if (year != null && year % 4 != 0) 28 else 29
            month == 4 || month == 6 || month == 9 || month == 11 -> 30
            else -> 31
        }

        return DateCheckResult(string.toInt() <= max, string.toInt())
    }

    companion object
}
