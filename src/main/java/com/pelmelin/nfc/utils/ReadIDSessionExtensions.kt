package com.pelmelin.nfc.utils

import nl.galtatia.mrtd.model.DocumentContent
import nl.galtatia.mrtd.model.EDLDocumentContent
import nl.galtatia.mrtd.model.ICAODocumentContent
import nl.galtatia.mrtd.model.ReadIDSession

/**
 *  Returns, based on the [ReadIDSession]'s [DocumentContent], a list of strings representing the document lines.
 *  - For [ICAODocumentContent] this equals the mrzString.
 *  - For [EDLDocumentContent] this equals the saiString.
 *
 */
fun ReadIDSession?.getDocumentLines(): List<String?>? {
    // A null session, or content that is neither ICAO nor EDL, yields null.
    val documentContent = this?.documentContent
    return when (documentContent) {
        is ICAODocumentContent -> splitIntoLines(documentContent.mrzString)
        is EDLDocumentContent -> splitIntoLines(documentContent.SAIString)
        else -> null
    }
}

/**
 *  Splits a String into multiple strings where each line will be of equal length.
 *  Usable for the [getDocumentLines] method.
 *  Lines are of length 30, 36, or 44, and are presented through variable name `size`.
 *  Any other length yields the whole String as a single line.
 */
private fun splitIntoLines(str: String?): List<String?>? {
    // Both null and empty input return null rather than an empty list.
    if (str.isNullOrEmpty()) {
        return null
    }

    // The line size is picked from the length using integer division. For example, 90 to 92
    // characters give size 30 and three lines; 72 or 73 give size 36 and two lines; 88 or 89 give
    // size 44 and two lines. Any extra characters beyond the complete lines are dropped.
    val size = when {
        str.length / 3 == 30 -> 30
        str.length / 2 == 36 -> 36
        str.length / 2 == 44 -> 44
        else -> return listOf(str)
    }

    // Only complete lines are kept; any trailing remainder is dropped
    return (0 until str.length / size).map { str.substring(it * size, (it + 1) * size) }
}
