/*
 * Produces one character per user-perceived character of a string, classifying each cluster by
 * script or kind. splitWords yields clusters via BreakIterator, and transliterateFirstChar maps
 * each cluster to a class letter, keeping case and punctuation.
 */
package app.analytics.device

import java.text.BreakIterator

internal object Transliterator {

    private val digitsRegex = "[0-9]".toRegex()
    private val latinChar = "[A-Za-z]".toRegex()
    private val punctuationRegex = "(\\p{Z}|\\p{P})".toRegex()
    private val arabic = "[\\u0600-\\u06FF]".toRegex()
    private val armenian = "[\\u0530-\\u058F]".toRegex()
    private val cyrillic = "[\\u0400-\\u04FF]".toRegex()
    private val georgian = "[\\u10A0-\\u10FF]".toRegex()
    private val cjk = "[\\u4E00-\\u9FFF]".toRegex()
    private val combiningMarks = "\\p{L}\\p{Mn}*+".toRegex()

    /**
     * Example: "Ab1!" becomes "Ll1!".
     */
    fun String.transliterate(): String = splitWords(this).map {
        transliterateFirstChar(it)
    }.joinToString(separator = "")

    // split string into user-perceived characters;
    // a letter with its combining marks stays one item
    private fun splitWords(input: String): Sequence<String> = sequence {
        val breakIterator = BreakIterator.getCharacterInstance()
        breakIterator.setText(input)
        var start = breakIterator.first()
        var end = breakIterator.next()
        // BreakIterator boundaries strictly increase, so every yielded item is non-empty, which
        // lets input[0] below index safely.
        while (end != BreakIterator.DONE) {
            val item = input.substring(start, end)
            yield(item)
            start = end
            end = breakIterator.next()
        }
    }

    // check first char up to 1 item then convert to single char
    private fun transliterateFirstChar(input: String): Char {
        val firstChar = input[0].toString()
        val isUppercase = firstChar[0].isUpperCase()
        // Script ranges test only the first char, but the later tests match the whole cluster. So
        // "e" plus a combining accent fails latinChar and reaches combiningMarks, giving 'ë'. Any
        // other single letter, such as Greek α, also gives 'ë' because the marks are optional.
        // Symbols such as '+' or emoji give 'x'.
        val convertedFirstChar = when {
            arabic.matches(firstChar) -> 'a'
            armenian.matches(firstChar) -> 'r'
            cyrillic.matches(firstChar) -> 'c'
            georgian.matches(firstChar) -> 'g'
            cjk.matches(firstChar) -> 'h'
            digitsRegex.matches(input) -> '1'
            punctuationRegex.matches(input) -> input[0] // keep original
            latinChar.matches(input) -> 'l'
            combiningMarks.matches(input) -> 'ë' // letter followed by combining marks
            else -> 'x'
        }
        return when {
            // Case comes from the original first char: Cyrillic 'Д' gives 'C', while uncased
            // scripts such as CJK stay lowercase.
            isUppercase -> convertedFirstChar.uppercaseChar()
            else -> convertedFirstChar
        }
    }
}
