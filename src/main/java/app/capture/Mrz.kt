/*
 * Parses a short MRZ string of at most 30 characters into a one-letter document type, a one-letter
 * subtype and a trimmed optional data field. Parsing strips newlines, uppercases and trims the
 * input; a wrong trailing check digit is only logged. toString rebuilds the 30-character form by
 * padding the optional data with '<' fillers and appending a freshly computed check digit, so its
 * output carries a matching check digit even when the input did not. Equality and hashing use the
 * three parsed fields.
 */
package app.capture

import org.jmrtd.lds.icao.MRZInfo
import java.io.Serializable
import java.util.Locale
import java.util.Objects
import java.util.logging.Logger
import kotlin.math.min

class Mrz private constructor(mrz: String) : Serializable {
    val documentType: String
    val documentSubtype: String
    private val optionalData: String

    init {
        val normalisedMrz: String = mrz.replace("\n", "").uppercase(Locale.getDefault()).trim { it <= ' ' }
        val length: Int = normalisedMrz.length

        if (length > 30) {
            throw IllegalArgumentException("Could not parse MRZ: MRZ string too long")
        }

        // Only 30-character input is treated as carrying a check digit; shorter input is taken
        // without one, and a mismatch is logged rather than rejected.
        if (normalisedMrz.length == 30) {
            val checkDigit: Char = normalisedMrz.substring(29).toCharArray()[0]
            val computedCheckDigit: Char = MRZInfo.checkDigit(normalisedMrz.substring(0, 29))
            if (checkDigit != computedCheckDigit) {
                logger.warning("Wrong check digit")
            }
        }

        // Input shorter than 2 characters makes these substrings throw; with exactly 2 the
        // optional data is empty.
        this.documentType = normalisedMrz.substring(0, 1)
        this.documentSubtype = normalisedMrz.substring(1, 2)

        // Excludes the check digit position: 30 characters give 29, so the data is characters 2 to
        // 28; 20 characters give 20, so the data runs to the end.
        val optionalDataTo: Int = min(length.toDouble(), 29.0).toInt()
        this.optionalData = trimField(normalisedMrz.substring(2, optionalDataTo))
    }

    private fun trimField(s: String): String {
        var modifiableBytes: ByteArray = s.trim { it <= ' ' }
            .toByteArray(Charsets.UTF_8)

        // Turn trailing '<' filler characters into spaces
        var lastIndex: Int
        var i: Int = modifiableBytes.size - 1
        if (i >= 0) {
            while (true) {
                lastIndex = i - 1
                // Bytes 60 and 32 are '<' and space in UTF-8; the walk stops at the first
                // non-filler from the end, so '<' inside the field stays, and the final trim drops
                // the spaces, turning "AB<<" into "AB".
                if (modifiableBytes[i].toInt() != 60) {
                    break
                }
                modifiableBytes[i] = 32
                if (lastIndex < 0) {
                    break
                }
                i = lastIndex
            }
        }
        return String(modifiableBytes, Charsets.UTF_8).trim { it <= ' ' }
    }

    private fun formatField(value: String?, length: Int): String {
        if (value == null) {
            return ""
        }
        // The width check uses the raw value before trimming and uppercasing.
        if (value.length > length) {
            throw IllegalArgumentException("Argument too wide (" + value.length + " > " + length + ")")
        }
        val sb: StringBuilder = StringBuilder()
        for (c in value.uppercase(Locale.getDefault()).trim { it <= ' ' }) {
            // Any character outside digits, capitals and '<', including an inner space, becomes a
            // '<' filler.
            if (("<0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(c) == -1)) {
                sb.append('<')
            } else {
                sb.append(c)
            }
        }
        while (sb.length < length) {
            sb.append("<")
        }
        return sb.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null || javaClass != other.javaClass) {
            return false
        }
        val that: Mrz = other as Mrz
        return documentSubtype == that.documentSubtype && optionalData == that.optionalData &&
                documentType == that.documentType
    }

    override fun hashCode(): Int {
        return Objects.hash(documentSubtype, optionalData, documentType)
    }

    override fun toString(): String {
        val builder: StringBuilder = StringBuilder()
        builder.append(documentType)
        builder.append(documentSubtype)
        // 27 is 29 minus the two header letters, so the string is 29 characters before the check
        // digit and 30 after.
        builder.append(formatField(optionalData, 27))
        builder.append(MRZInfo.checkDigit(builder.toString()))
        return builder.toString()
    }

    companion object {
        private val logger: Logger = Logger.getLogger("nl.galtatia.mrtd.model")
        fun parse(mrz: String): Mrz {
            return Mrz(mrz)
        }
    }
}
