package com.pelmelin.core.utils

import androidx.annotation.Keep
import com.pelmelin.core.configuration.DateFormat
import com.pelmelin.core.flows.base.Flow
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Helper utilities for formatting data.
 */
@Keep
object FormatUtils {
    private const val TAG = "FormatUtils"

    /**
     * Returns `date` of type [String] formatted according to the set [DateSeparator] and [DateFormat] which you can configure
     * through [Flow.Configuration] when initializing a [Flow].
     *
     * @param flow [Flow] configuration
     * @param date date to format
     * @return formatted date
     */
    fun formatDate(flow: Flow, date: String?): String {
        if (date == null) {
            return ""
        }

        val dateFormat = flow.dateFormat.toString()

        val dateSeparator = flow.dateSeparator.toString()

        // Format names are assumed to put each letter-pair at even offsets, so dividing the index
        // by two gives the slot; for "YYMMDD", Y is at 0, M at 2 (slot 1) and D at 4 (slot 2).
        val yearPos = dateFormat.indexOf('Y') / 2
        val monthPos = dateFormat.indexOf('M') / 2
        val dayPos = dateFormat.indexOf('D') / 2

        val dateParts = arrayOfNulls<String>(3)

        // Input is always read as year, month, day; a 6-character "990131" with DDMMYY and "."
        // gives "31.01.99". Any other length is returned unchanged.
        when (date.length) {
            6 -> {
                dateParts[yearPos] = date.substring(0, 2)
                dateParts[monthPos] = date.substring(2, 4)
                dateParts[dayPos] = date.substring(4, 6)
            }
            8 -> {
                dateParts[yearPos] = date.substring(0, 4)
                dateParts[monthPos] = date.substring(4, 6)
                dateParts[dayPos] = date.substring(6, 8)
            }
            else -> {
                return date
            }
        }

        return dateParts.joinToString(dateSeparator)
    }

    /**
     * Returns `date` of type [String] formatted according to the set [DateFormat].
     *
     * @param dateFormat [DateFormat]
     * @param dateString date [String]
     * @return formatted [String]
     */
    fun formatDateToYYMMDD(dateFormat: DateFormat, dateString: String): String {
        // Only 6-character dates are accepted; anything else throws IllegalArgumentException.
        if (dateString.length != 6) {
            throw IllegalArgumentException("Unsupported date format \"$dateString\"!")
        }

        val formatString = dateFormat.name

        // Here the index is a character offset into the input, so for DDMMYY "310199" the year is
        // read at 4, giving "990131".
        val yearPos = formatString.indexOf('Y')
        val monthPos = formatString.indexOf('M')
        val dayPos = formatString.indexOf('D')

        val year = dateString.substring(yearPos, yearPos + 2)
        val month = dateString.substring(monthPos, monthPos + 2)
        val day = dateString.substring(dayPos, dayPos + 2)

        return year + month + day
    }

    /**
     * Returns `date` in custom format "dd.MM.YYYY" according to device's locale.
     *
     * @param date date [String]
     * @return formatted [Date]
     */
    fun formatStringToDate(date: String?): Date? {
        try {
            // Only 10-character strings are parsed; other lengths, null and parse failures all
            // fall through to the error log and null.
            if (date != null && date.length == 10) {
                val text = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())

                return text.parse(date)
            }
        } catch (ignored: ParseException) {
        }
        LogUtils.e(TAG, "formatStringToDate: Unsupported date format \"$date\"!")

        return null
    }

    /**
     * Applies the mask to [text] if it represents personal data. If it does, it replaces every character in the
     * provided text with a `*`.
     *
     * @param flow [Flow]
     */
    fun mask(text: String, flow: Flow): String {
        return if (flow.shouldMaskPersonalData()) {
            // Every character except line terminators becomes "*", so the length is kept; "AB12"
            // becomes "****".
            Regex(".").replace(text, "*")
        } else {
            text
        }
    }
}
