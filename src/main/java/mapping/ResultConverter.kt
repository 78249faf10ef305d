/*
 * Copies data from passport data-group sources into model destination objects, mostly as presence
 * flags, lengths and derived values rather than the raw content. Each fill method takes a source
 * and an optional destination (a new one by default), fills it through setters and returns the
 * same object, so callers can pass their own instance to have it filled. Date, year and
 * check-digit work goes to MrzMapper2, and splitting text into code points goes to
 * CodePointQueries. A shared instance built from both helpers' getInstance results is available
 * through the companion object.
 */
package mapping

import app.passport.BytesSource
import app.passport.ComFile
import app.passport.Dg11File
import app.passport.Dg12File
import app.passport.Dg1File
import model.BytesDestination
import model.ListDestination
import model.MapDestination
import model.RecordDestination
import model.TextDestination
import java.util.Calendar

class ResultConverter(
    private val projectionSupport: MrzMapper2,
    private val codePointQueries: CodePointQueries,
) {
    // Records which of the optional fields (keyed by tag number) are present.
    fun fillFromMap(
        source: Dg11File,
        destination: MapDestination = MapDestination(),
    ): MapDestination {
        @Suppress("UNCHECKED_CAST")
        val fields = source.fields as Map<Int, String?>
        destination.setHasField128(!fields[128].isNullOrEmpty())
        // The tag-128 value goes through validateCheckDigit, even when it is null or empty, and
        // the result is stored as the document code.
        destination.setDocumentCode(projectionSupport.validateCheckDigit(fields[128] as String?))
        destination.setHasField129(!fields[129].isNullOrEmpty())
        destination.setHasField135(!fields[135].isNullOrEmpty())
        destination.setHasField130(!fields[130].isNullOrEmpty())
        destination.setHasField133(!fields[133].isNullOrEmpty())
        destination.setHasField134(!fields[134].isNullOrEmpty())
        destination.setHasField132(!fields[132].isNullOrEmpty())
        return destination
    }

    fun fillFromTextSource(
        source: Dg12File,
        destination: TextDestination = TextDestination(),
        candidate: String?,
    ): TextDestination {
        // The text is only compared and measured, never copied; markMatchingChars sets the length
        // and the marks.
        destination.setMethod(source.method)
        val original = source.description
        markMatchingChars(destination, candidate, original)
        return destination
    }

    fun fillFromRecord(
        source: Dg1File,
        destination: RecordDestination = RecordDestination(),
    ): RecordDestination {
        // The eDL DG1 holds demographics and categories, no MRZ text.
        destination.setMrzText(null)
        val parsed = source.mrzData
        if (parsed != null) {
            // Category types are joined with commas, so categories of type "A" and "B" give "A,B".
            destination.setDocumentType(source.dgCategories.joinToString(",") { it.type })
            destination.setHasSurname(!parsed.lastName.isNullOrEmpty())
            destination.setHasDocumentNumber(!parsed.documentNumber.isNullOrEmpty())
            destination.setHasOptionalData(!parsed.issuingAuthority.isNullOrEmpty())
            destination.setHasPlaceOfBirth(!parsed.placeOfBirth.isNullOrEmpty())
            destination.setBirthYear(projectionSupport.getYear(parsed.dateOfBirth))
            destination.setFlag(parsed.issuingCountry)
            // The birth date is a date object already and is turned into a Calendar directly,
            // while the expiry date is a string and goes through parseDate.
            val birthDate = parsed.dateOfBirth?.let { Calendar.getInstance().apply { time = it } }
            if (birthDate != null) {
                destination.setBirthMillis(birthDate.timeInMillis)
            }
            val expiryDate = parseDate(parsed.dateOfExpiry)
            if (expiryDate != null) {
                destination.setExpiryMillis(expiryDate.timeInMillis)
            }
        }
        return destination
    }

    fun fillFromBytes(
        source: BytesSource,
        destination: BytesDestination = BytesDestination(),
    ): BytesDestination {
        val data = source.bytes
        if (data != null) {
            // A null byte array leaves the length unset instead of writing zero, but the metadata
            // below is always set.
            destination.setLength(data.size)
        }
        destination.setMetadata(source.mimeType)
        return destination
    }

    fun fillFromList(
        source: ComFile,
        destination: ListDestination = ListDestination(),
    ): ListDestination {
        destination.setVersion(source.getVersion())
        destination.setTagList(
            source.getTagList()?.toList()
                ?.takeIf { it.isNotEmpty() }
                ?.joinToString()
        )
        return destination
    }

    fun parseDate(value: String?): Calendar? {
        // The value is expected as day, month and four-digit year with no separators, for example
        // "31122030".
        return projectionSupport.parseCalendar(value, "ddMMyyyy")
    }

    // Builds a string of 1/0 per position, 1 where both texts have the same code point.
    fun markMatchingChars(destination: TextDestination, candidate: String?, original: String?) {
        if (original != null) {
            // Newlines are removed before trimming, so "ab\ncd " becomes "abcd" with length 4.
            val normalizedOriginal = original.replace("\n", "").trim()
            // The length is set before any candidate checks, so it is kept even when the marks are
            // skipped.
            destination.setLength(normalizedOriginal.length)
            if (candidate != null) {
                val normalizedCandidate = candidate.replace("\n", "").trim()
                if (normalizedCandidate.length != normalizedOriginal.length) {
                    // Texts of different lengths leave the marks unset, rather than setting an
                    // empty or partial string.
                    return
                }
                val candidateCodes = codePointQueries.toCodePoints(normalizedCandidate) ?: return
                val originalCodes = codePointQueries.toCodePoints(normalizedOriginal) ?: return
                if (candidateCodes.size != originalCodes.size) {
                    return
                }
                val marks = StringBuilder()
                // Indexing candidateCodes by the original's indices relies on the equal code point
                // counts checked above; equal UTF-16 lengths alone do not guarantee that when
                // surrogate pairs are present.
                for (index in originalCodes.indices) {
                    // For original "abcd" and candidate "abxd" the marks are "1101".
                    marks.append(if (candidateCodes[index] == originalCodes[index]) 1 else 0)
                }
                destination.setMarks(marks.toString())
            }
        }
    }

    companion object {
        val instance: ResultConverter
            get() = Holder.defaultInstance
    }

    private object Holder {
        /**
         * Kotlin objects are initialized when first used, so the helpers are fetched on the first
         * read of instance.
         */
        val defaultInstance =
            ResultConverter(
                projectionSupport = MrzMapper2.getInstance(),
                codePointQueries = CodePointQueries.getInstance(),
            )
    }
}
