package mapping

import java.text.Normalizer

/**
 * Code point statistics of MRZ and chip text: counts per character class, Unicode scripts and
 * blocks, and the MRZ filler character '<'.
 */
class CodePointQueries {
    /**
     * Null for null or empty text. Works on code points, so a character outside the BMP is one
     * entry, not two.
     */
    fun toCodePoints(s: String?): IntArray? = s?.codePoints()?.toArray()?.takeIf { it.isNotEmpty() }

    /**
     * Text without MRZ fillers: [removeAll] drops every '<' (numbers, codes); otherwise fillers
     * become spaces (names). Null when nothing is left.
     */
    fun normalize(removeAll: Boolean, s: String?): String? {
        if (s == null) return null
        // E.g. "SMITH<<JOHN<PAUL" gives "SMITH JOHN PAUL"; with removeAll, "L898902C<<" gives
        // "L898902C".
        val text = if (removeAll) s.replace("<", "") else s.replace('<', ' ').replace(Regex(" +"), " ")
        // Text made only of fillers or spaces ends as null.
        return text.trim().takeIf { it.isNotEmpty() }
    }

    fun stripFillers(removeAll: Boolean, s: String?): String? = normalize(removeAll, s)

    fun extractName(s: String?): String? = normalize(false, s)

    /**
     * Sorted and without duplicates; e.g. "SMITH<" gives [COMMON, LATIN], since '<' is in the
     * COMMON script.
     */
    fun scriptNames(codePoints: IntArray?): List<String?>? =
        codePoints?.filter { Character.isDefined(it) }?.map { Character.UnicodeScript.of(it).name }?.toSortedSet()?.toList()

    /**
     * Code points with no block are dropped; an empty array gives an empty list, only null gives
     * null.
     */
    fun blockNames(codePoints: IntArray?): List<String?>? =
        codePoints?.toList()?.mapNotNull { Character.UnicodeBlock.of(it)?.toString() }?.toSortedSet()?.toList()

    /** Letters; with [includeNonLatin] false only Latin letters count. */
    fun countLetters(codePoints: IntArray, includeNonLatin: Boolean): Int =
        codePoints.count { Character.isLetter(it) && (includeNonLatin || Character.UnicodeScript.of(it) == Character.UnicodeScript.LATIN) }

    fun countDigits(codePoints: IntArray): Int = codePoints.count { Character.isDigit(it) }

    fun countFillers(codePoints: IntArray): Int = codePoints.count { it == '<'.code }

    fun countUpperCase(codePoints: IntArray, includeNonLatin: Boolean): Int =
        codePoints.count { Character.isUpperCase(it) && (includeNonLatin || Character.UnicodeScript.of(it) == Character.UnicodeScript.LATIN) }

    /**
     * Unlike countUpperCase, counts lower-case letters of every script.
     */
    fun countLowerCase(codePoints: IntArray): Int = codePoints.count { Character.isLowerCase(it) }

    fun countWhitespace(codePoints: IntArray): Int = codePoints.count { Character.isWhitespace(it) }

    /**
     * Everything but letters, digits, whitespace and '<'; e.g. '-' and '.' count here.
     */
    fun countOthers(codePoints: IntArray): Int =
        codePoints.count { !Character.isLetterOrDigit(it) && !Character.isWhitespace(it) && it != '<'.code }

    /**
     * NFC test: "é" as one code point passes; 'e' followed by a combining acute does not.
     */
    fun isNormalized(s: String): Boolean = Normalizer.isNormalized(s, Normalizer.Form.NFC)

    companion object {
        private val instance = CodePointQueries()

        fun getInstance(): CodePointQueries = instance
    }
}

/** Character classes found in one text field; the field's value itself is not kept. */
class TextProjection(private val text: String?) {
    /**
     * Null text becomes an empty array, so every contains check then returns false.
     */
    private val codePoints: IntArray = text?.codePoints()?.toArray() ?: IntArray(0)

    private fun any(test: (Int) -> Boolean) = codePoints.any(test)

    fun isPresent(): Boolean = !text.isNullOrBlank()
    fun containsLetters(): Boolean = any { Character.isLetter(it) }
    fun containsWhitespace(): Boolean = any { Character.isWhitespace(it) }
    fun containsPunctuation(): Boolean = any {
        // getType returns Int while the category constants are Byte, so it is converted to
        // compare.
        when (Character.getType(it).toByte()) {
            Character.CONNECTOR_PUNCTUATION, Character.DASH_PUNCTUATION, Character.START_PUNCTUATION,
            Character.END_PUNCTUATION, Character.INITIAL_QUOTE_PUNCTUATION, Character.FINAL_QUOTE_PUNCTUATION,
            Character.OTHER_PUNCTUATION -> true
            else -> false
        }
    }
    fun containsSymbols(): Boolean = any {
        when (Character.getType(it).toByte()) {
            Character.MATH_SYMBOL, Character.CURRENCY_SYMBOL, Character.MODIFIER_SYMBOL, Character.OTHER_SYMBOL -> true
            else -> it == '<'.code
        }
    }
    fun containsDigits(): Boolean = any { Character.isDigit(it) }
    fun containsLowercase(): Boolean = any { Character.isLowerCase(it) }
    fun containsUppercase(): Boolean = any { Character.isUpperCase(it) }
    fun containsNonLatin(): Boolean = any {
        Character.isLetter(it) && Character.UnicodeScript.of(it) != Character.UnicodeScript.LATIN
    }
    /** Fits a DG11 text field: 1 to 255 characters. */
    fun hasValidLength(): Boolean = text != null && text.length in 1..255
    /** No control characters. */
    fun hasValidCharacters(): Boolean = text != null && !any { Character.isISOControl(it) }
    /** The ICAO name separator "<<". */
    fun containsSeparators(): Boolean = text?.contains("<<") == true
    /**
     * One '<' is enough here; containsSeparators needs two in a row.
     */
    fun containsFillers(): Boolean = any { it == '<'.code }
}
