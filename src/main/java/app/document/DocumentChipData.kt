package app.document

import java.io.IOException
import java.io.InputStream
import java.io.Serializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Properties
import java.util.TimeZone

/** Whether the document type has a chip the reader supports. */
enum class ChipSupportState { NO_CHIP, SUPPORTED, UNKNOWN, UNSUPPORTED }

/** Access control the chip does not offer. */
enum class AccessControlLimitType { NO_BAC, NO_PACE, NONE, UNKNOWN }

/** Where the chip antenna sits in the document. */
enum class ReadLocation { PASSPORT_FRONT_LOW, PASSPORT_FRONT_MIDDLE, PASSPORT_INNER_BACK_MIDDLE, DL_MIDDLE, ID_MIDDLE }

/** Bits of a metadata read-instruction mask. */
enum class ReadFlags(val mask: Int) {
    PASSPORT_FRONT_LOW(1), PASSPORT_FRONT_MIDDLE(2), PASSPORT_INNER_BACK_MIDDLE(4), DL_MIDDLE(8), ID_MIDDLE(16),
    PERPENDICULAR_ANDROID(32)
}

/**
 * Document metadata query: document code and issuing country, then for ICAO documents the dates
 * of birth ([part1]) and expiry ([part2]), for eDLs the version ([daysLeft]).
 */
data class DocumentQuery(
    val documentCode: String?,
    val issuingCountry: String?,
    val part1: String?,
    val part2: String?,
    val daysLeft: String?,
) : Serializable

/** Chip facts of one document type, as the metadata service knows them. */
class DocumentChipData(
    val chipSupport: ChipSupportState?,
    val readLocation: ReadLocation?,
    val accessControlLimit: AccessControlLimitType?,
    val documentBytes: ByteArray?,
    val isAuthenticated: Boolean?,
    val documentDate: String?,
    private val failedBacDate: String?,
    val instructionMask: List<Int>?,
) : Serializable {
    /**
     * The date from which BAC is known to fail for this document type, when the document's dates
     * are known; null otherwise.
     */
    fun matchDate(dateOfBirth: Date?, dateOfExpiry: Date?): Date? {
        if (dateOfBirth == null || dateOfExpiry == null || failedBacDate == null) return null
        return try {
            SimpleDateFormat("yyyyMMdd", Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(failedBacDate)
        } catch (e: ParseException) {
            null
        }
    }
}

/**
 * Reads a metadata response of the document service: UTF-8 `key=value` lines (timestamp,
 * chipSupport, readLocation, accessControlLimit, instructionMask as comma-separated integers,
 * documentBytes as hex, authenticated, documentDate, failedBacDate).
 */
class DocumentParser(inputStream: InputStream) {
    private val properties = Properties().apply { inputStream.reader(Charsets.UTF_8).use { load(it) } }

    val timestamp: Long = properties.getProperty("timestamp")?.toLongOrNull() ?: 0L

    @Throws(IOException::class)
    fun parseIcao(documentCode: String, issuingCountry: String?, part1: String?, part2: String?): DocumentChipData? = parse()

    @Throws(IOException::class)
    fun parseEdl(documentCode: String, issuingCountry: String?, daysLeft: Int): DocumentChipData? = parse()

    private fun parse(): DocumentChipData? {
        if (properties.getProperty("chipSupport") == null) return null
        try {
            return DocumentChipData(
                chipSupport = properties.getProperty("chipSupport")?.let { ChipSupportState.valueOf(it) },
                readLocation = properties.getProperty("readLocation")?.let { ReadLocation.valueOf(it) },
                accessControlLimit = properties.getProperty("accessControlLimit")?.let { AccessControlLimitType.valueOf(it) },
                documentBytes = properties.getProperty("documentBytes")?.chunked(2)?.map { it.toInt(16).toByte() }?.toByteArray(),
                isAuthenticated = properties.getProperty("authenticated")?.toBoolean(),
                documentDate = properties.getProperty("documentDate"),
                failedBacDate = properties.getProperty("failedBacDate"),
                instructionMask = properties.getProperty("instructionMask")?.split(",")?.map { it.trim().toInt() },
            )
        } catch (e: IllegalArgumentException) {
            throw IOException("Malformed document metadata", e)
        }
    }
}
