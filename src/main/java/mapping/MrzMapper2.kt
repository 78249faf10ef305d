/*
 * Turns raw MRZ text, scanned strings, exceptions and date strings into the holder objects used
 * for analytics and logging. parseMrz splits and measures the lines, marks a lone 30-character
 * line beginning with D1 or D< as EU_EDL, and otherwise passes the joined text to JMRTD's MRZInfo
 * and copies presence flags and counts through fillFromMrz. mapScanData builds character
 * statistics with the injected CodePointQueries. The log-item methods capture a throwable with
 * truncated text and stack trace, and copyLogItem later parses the stored level text back.
 * Calendars and date formats are created per call in UTC, while the ASCII encoder is one shared
 * object.
 */
package mapping

import analytics.ExceptionLogItemHolder
import jj.LogLevel
import jj.MrzData
import org.jmrtd.lds.icao.MRZInfo
import nl.galtatia.logging.data.MRZOCR
import nl.galtatia.mrtd.model.ExceptionLogItem
import net.sf.scuba.data.Gender
import org.jmrtd.lds.iso19794.FaceImageInfo
import java.io.PrintWriter
import java.io.StringWriter
import java.nio.charset.CharsetEncoder
import java.nio.charset.StandardCharsets
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.logging.Level

/**
 * codePointQueries supplies all character classification for mapScanData and the filler stripping
 * in fillFromMrz.
 */
public class MrzMapper2(private val codePointQueries: CodePointQueries) {
    /**
     * The year is read in UTC, so an instant just after local midnight on New Year may still count
     * toward the UTC year.
     */
    private fun yearOf(millis: Long): Int {
        return calendar().let { calendar ->
            calendar.timeInMillis = millis
            calendar.get(Calendar.YEAR)
        }
    }

    /**
     * The full trace is printed into memory and then cut with truncate, so a trace longer than
     * maxLength keeps its first maxLength - 1 characters plus an ellipsis.
     */
    private fun stackTraceOf(e: Throwable, maxLength: Int): String {
        val stringWriter = StringWriter()
        return PrintWriter(stringWriter).use { printWriter ->
            e.printStackTrace(printWriter)
            printWriter.flush()
            stringWriter.toString().truncate(maxLength)
        }
    }

    /**
     * A new Calendar is returned on each call because Calendar is mutable, so callers can set
     * fields without affecting each other.
     */
    private fun calendar(): Calendar {
        val calendar = Calendar.getInstance(MrzMapper2.UTC)
        return calendar
    }

    /**
     * Level.parse accepts a level name or an integer string; text it rejects yields null instead
     * of an exception, and null input never reaches it.
     */
    private fun parseLevel(s: String?): LogLevel? {
        return if (s == null) {
            null
        } else try {
            mapLevel(java.util.logging.Level.parse(s))
        } catch (ignored: IllegalArgumentException) {
            null
        }
    }

    private fun mapLevel(level: java.util.logging.Level?): LogLevel? {
        return if (level == null) {
            null
        } else LogLevel().let { logLevel ->
            logLevel.setName(level.name)
            logLevel.setValue(level.intValue())
            logLevel.setResourceBundleName(level.resourceBundleName)
            logLevel
        }
    }

    /**
     * Drops null and empty entries but keeps whitespace-only ones; ["Latin", null, "", "Greek"]
     * with "," gives "Latin,Greek", and a list with nothing left gives null rather than "".
     */
    public fun joinNonBlank(separator: String, list: List<String?>?): String? {
        return list?.let { items ->
            var nonEmpty: List<String?>? = items.filter { it: String? -> !it.isNullOrEmpty() }
            if (nonEmpty.isNullOrEmpty()) {
                nonEmpty = null
            }
            nonEmpty?.joinToString(separator)
        }
    }

    /** Character classes of one text field (see [TextProjection]). */
    public fun project(s: String?): TextProjection = TextProjection(s)

    /**
     * s is used as a format string that receives i, or "%s" when s is null, so i = -3 with a null
     * s throws with message "-3"; zero passes.
     */
    public fun requireNonNegative(i: Int, s: String?) {
        if (i < 0) {
            throw IllegalArgumentException(String.format(s ?: "%s", i).toString())
        }
    }

    /**
     * Returns a new list without nulls, or null when the input is null or holds only nulls.
     */
    public fun <T> nonEmptyList(collection: Collection<T?>?): List<T>? {
        return collection?.filterNotNull()?.let { nonNull ->
            if (nonNull.isEmpty()) {
                null
            } else nonNull.toMutableList()
        }
    }

    public fun toDisplayString(o: Any?): String {
        return o?.toString() ?: "<<NULL>>"
    }

    /**
     * Shorts are widened to Int and nulls are dropped, and a sorted set then removes duplicates
     * and orders the values ascending, so [5, null, 2, 5] becomes [2, 5]; an empty or all-null
     * list yields null rather than an empty list.
     */
    public fun sortedUniqueInts(list: List<Short?>?): List<Int>? {
        return list?.let { shorts ->
            var collection: MutableCollection<Int>? = arrayListOf()
            val ints = collection!!
            val iterator = shorts.iterator()
            while (iterator.hasNext()) {
                val integer: Int? = iterator.next()?.toInt()
                if (integer != null) {
                    ints.add(integer)
                }
            }
            if (ints.isEmpty()) {
                collection = null
            }
            collection?.toSortedSet()?.toList()
        }
    }

    /**
     * Applies the eleven-test to a nine-digit number; an eight-digit number gets a leading zero first.
     */
    public fun validateCheckDigit(s: String?): Boolean? {
        return if (s == null) {
            null
        } else {
            // Characters up to U+0020, including control characters, are trimmed from both ends
            // before the length check.
            val trimmed = s.trim { it <= ' ' }
            if (trimmed.length >= 8 && trimmed.length <= 9) {
                // "12345678" is checked as "012345678".
                val string = if (trimmed.length == 8) "0$trimmed" else trimmed
                // Non-numeric text gives null, not false; a nine-digit value always fits an Int.
                if (string.toIntOrNull() == null) {
                    null
                } else {
                    var sum = 0
                    var i = 0
                    // Weights 9 down to 2 apply to the first eight digits, and the ninth digit is
                    // subtracted; for "123456782" the weighted sum is 156, and 156 - 2 = 154 is
                    // divisible by 11, so the result is true.
                    while (i < 8) {
                        sum += Character.getNumericValue(string[i]) * (9 - i)
                        ++i
                    }
                    (sum - Character.getNumericValue(string[8])) % 11 == 0
                }
            } else {
                null
            }
        }
    }

    /**
     * A new formatter is returned each time because SimpleDateFormat keeps mutable state; UTC and
     * the root locale make the output independent of device settings.
     */
    public fun createDateFormat(): SimpleDateFormat {
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS zzz", Locale.ROOT).let { simpleDateFormat ->
            simpleDateFormat.timeZone = MrzMapper2.UTC
            simpleDateFormat
        }
    }

    /**
     * parseLevel turns the level text back into LogLevel data, so a level name written by
     * createLogItem maps back; message is cut to 255 characters and stack trace to 8192.
     */
    public fun copyLogItem(source: ExceptionLogItem, destination: ExceptionLogItemHolder = ExceptionLogItemHolder()): ExceptionLogItemHolder {
        destination.setCategory(source.category)
        destination.setLevel(parseLevel(source.level))
        destination.setMessage(source.message?.let { it ->
            it.truncate()
        })
        destination.setStackTrace(source.stackTrace?.let { it ->
            it.truncate(8192)
        })
        destination.setTimestamp(source.timestamp)
        return destination
    }

    public fun mapScanData(s: String?, destination: MrzData = MrzData()): MrzData {
        // present is false for null and for the empty string; the statistics below are written
        // only when s is non-null and toCodePoints returns a value, and otherwise those fields
        // keep their earlier values.
        destination.setPresent(!s.isNullOrEmpty())
        if (s != null) {
            codePointQueries.toCodePoints(s)?.let { codePoints ->
                destination.setLetterCount(codePointQueries.countLetters(codePoints, true))
                destination.setDigitCount(codePointQueries.countDigits(codePoints))
                destination.setFillerCount(codePointQueries.countFillers(codePoints))
                destination.setUpperCaseCount(codePointQueries.countUpperCase(codePoints, true))
                destination.setLowerCaseCount(codePointQueries.countLowerCase(codePoints))
                destination.setWhitespaceCount(codePointQueries.countWhitespace(codePoints))
                destination.setOtherCount(codePointQueries.countOthers(codePoints))
                // length counts UTF-16 chars of s, so a character outside the Basic Multilingual
                // Plane adds 2.
                destination.setLength(s.length)
                destination.setScripts(joinNonBlank(",", codePointQueries.scriptNames(codePoints)))
                destination.setBlocks(joinNonBlank(",", codePointQueries.blockNames(codePoints)))
                destination.setAsciiEncodable(canEncodeAscii(s))
                destination.setNormalized(codePointQueries.isNormalized(s))
            }
        }
        return destination
    }

    /**
     * Fills mrzocr in place and returns it; null or blank text returns it unchanged.
     */
    public fun parseMrz(s: String?, mrzocr: MRZOCR): MRZOCR {
        if (s == null) {
            return mrzocr
        } else {
            val sequence = s.trim { it <= ' ' }
            if (sequence.isEmpty()) {
                return mrzocr
            } else {
                // Splitting is on "\n" only, so a "\r" inside a line stays part of it and counts
                // toward its length.
                val list = Regex("\n").split(sequence)
                // Drop trailing empty lines.
                val list2 = run {
                    if (list.isNotEmpty()) {
                        val iterator: ListIterator<*> = list.listIterator(list.size)
                        while (iterator.hasPrevious()) {
                            if (((iterator.previous() as String).length != 0)) {
                                return@run list.take(iterator.nextIndex() + 1)
                            }
                        }
                    }
                    emptyList<String>()
                }
                // With lines of 44 and 43 characters, mrzLineLength is left as it was, while the
                // line count is always recorded.
                mrzocr.mrzLineCount = list2.size
                // list2 cannot be empty here, because trimming removed any trailing newline, so
                // the last split line has content.
                val length = (list2[0] as String).length
                if (list2.all { it.length == length }) {
                    mrzocr.mrzLineLength = length
                }
                val sequence2 = list2[0].trim { it <= ' ' }
                // A single 30-character line starting with D1 or D< is read as a European driving licence.
                if (list2.size == 1 && sequence2.length == 30 && ((sequence2.startsWith("D1") || sequence2.startsWith("D<")))
                ) {
                    // Positions are fixed: for "D<ABC2" followed by 24 more characters, the code
                    // is "D<", the issuing state "ABC" and the version "2".
                    mrzocr.documentType = "EU_EDL"
                    mrzocr.documentCode = sequence2.take(2)
                    mrzocr.issuingStateOrOrganization = sequence2.substring(2, 5)
                    mrzocr.documentVersion = sequence2[5].toString()
                    return mrzocr
                } else {
                    // The untrimmed input with only newlines removed is passed on, so two
                    // 44-character lines become one 88-character string.
                    val mrz = s.replace("\n", "")

                    // If the MRZInfo constructor throws IllegalArgumentException, fillFromMrz is
                    // skipped and mrzocr keeps only what was set above.
                    try {
                        fillFromMrz(MRZInfo(mrz), mrzocr)
                    } catch (ignored: IllegalArgumentException) {
                    }

                    return mrzocr
                }
            }
        }
    }

    /**
     * Mostly records presence flags and lengths, not values, apart from document code, issuing
     * state, expiry and the birth year digits; it ends by marking the result as OCR-sourced with
     * type ICAO_MRTD, overwriting any earlier source flags.
     */
    public fun fillFromMrz(mrzInfo: MRZInfo, mrzOCR: MRZOCR): MRZOCR {
        mrzOCR.documentCode = mrzInfo.documentCode
        val dateOfBirth = codePointQueries.stripFillers(false, mrzInfo.dateOfBirth)
        mrzOCR.dateOfBirthPresent = !dateOfBirth.isNullOrEmpty()
        // The first two characters are the year in the MRZ's YYMMDD date layout.
        if (!dateOfBirth.isNullOrEmpty() && dateOfBirth.length >= 2) {
            mrzOCR.yearOfBirth = dateOfBirth.take(2)
        }
        mrzOCR.genderPresent = mrzInfo.gender != null
        mrzOCR.issuingStateOrOrganizationEqualsNationality = equalsIssuingState(mrzInfo)
        mrzOCR.issuingStateOrOrganization = mrzInfo.issuingState
        mrzOCR.dateOfExpiry = mrzInfo.dateOfExpiry
        mrzOCR.nationalityPresent = !codePointQueries.stripFillers(true, mrzInfo.nationality).isNullOrEmpty()
        mrzOCR.optionalData1Present = !codePointQueries.stripFillers(true, mrzInfo.optionalData1).isNullOrEmpty()
        mrzOCR.optionalData2Present = !codePointQueries.stripFillers(true, mrzInfo.optionalData2).isNullOrEmpty()
        val primaryIdentifier = mrzInfo.primaryIdentifier
        // When an identifier is missing, its count is not reset, so a reused MRZOCR keeps the
        // previous count.
        if (!primaryIdentifier.isNullOrEmpty()) {
            mrzOCR.primaryIdentifierPresent = true
            mrzOCR.primaryIdentifierCount = primaryIdentifier.length.toInt()
        } else {
            mrzOCR.primaryIdentifierPresent = false
        }
        val secondaryIdentifier = mrzInfo.secondaryIdentifier
        if (!secondaryIdentifier.isNullOrEmpty()) {
            mrzOCR.secondaryIdentifierPresent = true
            mrzOCR.secondaryIdentifierCount = secondaryIdentifier.length.toInt()
        } else {
            mrzOCR.secondaryIdentifierPresent = false
        }
        return mrzOCR.also { mrzOCR2: MRZOCR ->
            mrzOCR2.qrUsed = false
            mrzOCR2.manualkeyUsed = false
            mrzOCR2.ocrUsed = true
            mrzOCR2.documentType = "ICAO_MRTD"
        }
    }

    /**
     * Returns null without a throwable; otherwise stamps the current time, cuts category and
     * message to 255 characters and the stack trace to 8192.
     */
    public fun buildLogItem(e: Throwable?, s: String?, level: Level?): ExceptionLogItemHolder? {
        return if (e == null) {
            null
        } else ExceptionLogItemHolder().let { exceptionLogItem ->
            exceptionLogItem.setTimestamp(System.currentTimeMillis())
            exceptionLogItem.setCategory(s?.let { it ->
                it.truncate()
            })
            exceptionLogItem.setMessage(e.message?.let { message ->
                message.truncate()
            })
            exceptionLogItem.setLevel(mapLevel(level))
            exceptionLogItem.setStackTrace(stackTraceOf(e, 8192))
            exceptionLogItem
        }
    }

    /**
     * The level is stored as text so that copyLogItem can parse it back, and the timestamp is
     * taken before any formatting.
     */
    public fun createLogItem(e: Throwable?, s: String?, level: Level?): ExceptionLogItem? {
        return e?.let { throwable ->
            val currentTimeMillis = System.currentTimeMillis()
            val category = s?.let { it.truncate() }
            val message = throwable.message?.let { it.truncate() }
            val levelName = level?.let { it.toString().truncate() }
            val stackTrace = stackTraceOf(throwable, 8192)
            ExceptionLogItem(category, levelName, message, stackTrace, currentTimeMillis)
        }
    }

    /**
     * Both calendar and formatter are strict, so a month of 13 gives null;
     * DateFormat.parse(String) need not consume the whole text, so trailing characters after a
     * match are ignored.
     */
    public fun parseCalendar(s: String?, pattern: String): Calendar? {
        return s?.let { text ->
            calendar().let { result ->
                result.isLenient = false
                val simpleDateFormat = SimpleDateFormat(pattern, Locale.ROOT).let { simpleDateFormat ->
                    simpleDateFormat.timeZone = MrzMapper2.UTC
                    simpleDateFormat.isLenient = false
                    simpleDateFormat
                }

                try {
                    val date: Date = simpleDateFormat.parse(text)
                    result.time = date
                    result
                } catch (ignored: ParseException) {
                    null
                }
            }
        }
    }

    /**
     * Eight digits in year, month, day order, read in UTC.
     */
    public fun parseDate(s: String?): Calendar? {
        return parseCalendar(s, "yyyyMMdd")
    }

    /**
     * Fourteen digits down to seconds, read in UTC.
     */
    public fun parseDateTime(s: String?): Calendar? {
        return parseCalendar(s, "yyyyMMddHHmmss")
    }

    public fun getYear(date: Date?): Int? {
        return date?.let { date2 -> yearOf(date2.time) }
    }

    /**
     * Null and empty strings give null, not true.
     */
    public fun canEncodeAscii(s: String?): Boolean? {
        return if (s.isNullOrEmpty()) {
            null
        } else {
            // Uses a single shared encoder; CharsetEncoder is not thread-safe, so calls are
            // serialised on it.
            synchronized(asciiEncoder) { asciiEncoder.canEncode(s) }
        }
    }

    /**
     * Requires the full yyyyMMddHHmmss form; text that does not parse, or a year of 1880 or
     * earlier, gives false, so 1881 is the first year accepted.
     */
    public fun isPlausibleDate(s: String?): Boolean {
        return parseDateTime(s)?.get(Calendar.YEAR)?.let { year -> year > 1880 } ?: false
    }

    /**
     * Null when the info, its nationality or its issuing state is missing; otherwise a plain
     * string comparison.
     */
    public fun equalsIssuingState(mrzInfo: MRZInfo?): Boolean? {
        return mrzInfo?.nationality?.let { nationality ->
            mrzInfo.issuingState?.let { issuingState ->
                nationality == issuingState
            }
        }
    }

    /**
     * Created on the first getInstance call and wired to the shared CodePointQueries.
     */
    private object InstanceHolder {
        public val instance: MrzMapper2 = MrzMapper2(CodePointQueries.getInstance())
    }

    public companion object {
        /**
         * Shared by every calendar and formatter made here, so all dates are read and written in
         * UTC.
         */
        private val UTC: TimeZone = TimeZone.getTimeZone("UTC")
        private val asciiEncoder: CharsetEncoder = StandardCharsets.US_ASCII.newEncoder()

        public val eyeColors: Set<FaceImageInfo.EyeColor> = setOf(
            FaceImageInfo.EyeColor.BLACK,
            FaceImageInfo.EyeColor.BLUE,
            FaceImageInfo.EyeColor.BROWN,
            FaceImageInfo.EyeColor.GRAY,
            FaceImageInfo.EyeColor.GREEN,
            FaceImageInfo.EyeColor.MULTI_COLORED,
            FaceImageInfo.EyeColor.PINK
        )
        public val genders: Set<Gender> = setOf(Gender.MALE, Gender.FEMALE)
        public val numericCodes: Set<Int> = setOf(1, 2, 3, 9, 4, 5, 8, 7, 6)

        public fun getInstance(): MrzMapper2 {
            return MrzMapper2.InstanceHolder.instance
        }
    }
}
