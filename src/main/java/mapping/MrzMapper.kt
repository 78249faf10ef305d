/*
 * Turns parsed JMRTD data groups (DG1, DG11, DG12, DG14, DG15, a CBEFF group, a displayed-image
 * group and the COM file) into flat model objects made of presence flags, character-class flags,
 * counts and short strings. Each public map method takes one parsed file and a destination, which
 * often defaults to a new instance, fills it through setters and returns it. Text fields go
 * through projectionSupport.project, whose result supplies the Contains and Valid flags, and name
 * and number cross-checks go through codePointQueries.normalize. mapTravelDocument also compares a
 * scanned MRZ with the chip MRZ position by position, storing a 0/1 summary per image type and one
 * randomly chosen mismatch with its scores. The mapper holds only its three collaborators, and
 * getInstance hands out one shared instance.
 */
package mapping

import org.jmrtd.cbeff.BiometricDataBlock
import net.sf.scuba.data.Gender
import java.io.IOException
import java.util.Calendar
import java.util.Random
import model.CheckDigitData
import model.Dg1Holder
import model.FlagData
import model.KeyData
import model.PersonData
import model.RawData
import model.SourceAttrData
import model.SubRecordData
import model.SummaryData
import nl.galtatia.logging.ImageType
import org.jmrtd.lds.PACEInfo
import org.jmrtd.lds.CBEFFDataGroup
import org.jmrtd.lds.DisplayedImageDataGroup
import org.jmrtd.lds.icao.COMFile
import org.jmrtd.lds.icao.DG11File
import org.jmrtd.lds.icao.DG12File
import org.jmrtd.lds.icao.DG14File
import org.jmrtd.lds.icao.DG15File
import org.jmrtd.lds.icao.DG1File
import org.jmrtd.lds.icao.MRZInfo

/**
 * Keeps no mutable state besides the three collaborators. projectionSupport parses dates, joins
 * lists and projects text into results queried for character classes; biometricsProjector turns
 * biometric blocks into the stored biometrics; codePointQueries normalizes text, converts it to
 * code points and looks up script and block names.
 */
class MrzMapper(
    private val projectionSupport: MrzMapper2,
    private val biometricsProjector: BiometricsProjector,
    private val codePointQueries: CodePointQueries,
) {
    /**
     * Runs the DG11 telephone field through project and copies each answer into a PrimaryField
     * setter. The copy helpers below repeat this one-projection, many-setters pattern, differing
     * only in the DG11 field read and the setter prefix written.
     */
    private fun copyPrimaryFields(source: DG11File, destination: PersonData) {
        val projection = projectionSupport.project(source.telephone)
        destination.setPrimaryFieldPresent(projection.isPresent())
        destination.setPrimaryFieldContainsLetters(projection.containsLetters())
        destination.setPrimaryFieldContainsWhitespace(projection.containsWhitespace())
        destination.setPrimaryFieldContainsPunctuation(projection.containsPunctuation())
        destination.setPrimaryFieldContainsSymbols(projection.containsSymbols())
        destination.setPrimaryFieldContainsDigits(projection.containsDigits())
        destination.setPrimaryFieldContainsLowercase(projection.containsLowercase())
        destination.setPrimaryFieldContainsUppercase(projection.containsUppercase())
        destination.setPrimaryFieldContainsNonLatin(projection.containsNonLatin())
        destination.setPrimaryFieldValidLength(projection.hasValidLength())
        destination.setPrimaryFieldValidCharacters(projection.hasValidCharacters())
    }

    private fun applyCompositeFlag(source: DG11File, destination: PersonData) {
        // True only when proofOfCitizenship holds at least one byte; null and a zero-length array
        // both give false.
        destination.setCompositeDataPresent(!isNullOrEmpty(source.proofOfCitizenship))
    }

    private fun copySecondaryFields(source: DG11File, destination: PersonData) {
        val projection = projectionSupport.project(source.personalSummary)
        destination.setSecondaryFieldPresent(projection.isPresent())
        destination.setSecondaryFieldContainsLetters(projection.containsLetters())
        destination.setSecondaryFieldContainsWhitespace(projection.containsWhitespace())
        destination.setSecondaryFieldContainsPunctuation(projection.containsPunctuation())
        destination.setSecondaryFieldContainsSymbols(projection.containsSymbols())
        destination.setSecondaryFieldContainsDigits(projection.containsDigits())
        destination.setSecondaryFieldContainsLowercase(projection.containsLowercase())
        destination.setSecondaryFieldContainsUppercase(projection.containsUppercase())
        destination.setSecondaryFieldContainsNonLatin(projection.containsNonLatin())
        destination.setSecondaryFieldValidLength(projection.hasValidLength())
        destination.setSecondaryFieldValidCharacters(projection.hasValidCharacters())
    }

    private fun copyTertiaryFields(source: DG11File, destination: PersonData) {
        val projection = projectionSupport.project(source.custodyInformation)
        destination.setTertiaryFieldPresent(projection.isPresent())
        destination.setTertiaryFieldContainsLetters(projection.containsLetters())
        destination.setTertiaryFieldContainsWhitespace(projection.containsWhitespace())
        destination.setTertiaryFieldContainsPunctuation(projection.containsPunctuation())
        destination.setTertiaryFieldContainsSymbols(projection.containsSymbols())
        destination.setTertiaryFieldContainsDigits(projection.containsDigits())
        destination.setTertiaryFieldContainsLowercase(projection.containsLowercase())
        destination.setTertiaryFieldContainsUppercase(projection.containsUppercase())
        destination.setTertiaryFieldContainsNonLatin(projection.containsNonLatin())
        destination.setTertiaryFieldValidLength(projection.hasValidLength())
        destination.setTertiaryFieldValidCharacters(projection.hasValidCharacters())
    }

    /**
     * Renders a match array as one digit per position: [true, false, true] becomes "101", and an
     * empty array gives an empty string.
     */
    private fun booleanArrayToString(values: BooleanArray): String {
        val builder = StringBuilder()
        for (value in values) {
            builder.append(if (value) 1 else 0)
        }
        return builder.toString()
    }

    /**
     * Collects the protocol OID strings of the PACEInfo entries among the given items, in
     * iteration order. Other item types are skipped, entries with a null OID add nothing, and a
     * null or empty collection gives an empty list rather than null.
     */
    private fun extractPaceInfoStrings(collection: Collection<*>?): List<String> {
        if (collection == null || collection.isEmpty()) {
            return emptyList()
        }

        val paceInfos = ArrayList<PACEInfo>()
        for (item in collection) {
            if (item is PACEInfo) {
                paceInfos.add(item)
            }
        }

        val protocols = ArrayList<String>()
        for (paceInfo in paceInfos) {
            paceInfo.protocolOIDString?.let(protocols::add)
        }
        return protocols
    }

    /**
     * Cross-checks DG11 names and personal number against the DG1 MRZ. Names are normalized with
     * false and numbers with true before comparing. Each flag is written only when both of its
     * inputs are non-null, so a missing value leaves that flag at whatever the destination already
     * held; when DG1 has no MRZInfo nothing is written at all. Returns the same destination object
     * it was given.
     */
    private fun applyNameFields(
        source: DG11File,
        destination: PersonData,
        document: DG1File,
    ): PersonData {
        val mrzInfo = document.mrzInfo
        if (mrzInfo != null) {
            val firstName =
                codePointQueries.normalize(false, mrzInfo.primaryIdentifier)
            val lastName =
                codePointQueries.normalize(false, mrzInfo.secondaryIdentifier)
            val count =
                codePointQueries.normalize(true, mrzInfo.personalNumber)
            val digit =
                codePointQueries.normalize(true, source.personalNumber)
            val fullName =
                codePointQueries.normalize(false, source.nameOfHolder)
            // Other names are joined with an empty separator before the contains checks below.
            val dgName =
                projectionSupport.joinNonBlank("", source.otherNames)

            if (fullName != null) {
                if (firstName != null) {
                    destination.setFullNameStartsWithPrimaryName(fullName.startsWith(firstName))
                    destination.setFullNameContainsPrimaryName(fullName.contains(firstName))
                }
                if (lastName != null) {
                    destination.setFullNameStartsWithSecondaryName(fullName.startsWith(lastName))
                    destination.setFullNameContainsSecondaryName(fullName.contains(lastName))
                }
            }

            if (dgName != null) {
                if (firstName != null) {
                    destination.setOtherNamesContainPrimaryName(dgName.contains(firstName))
                }
                if (lastName != null) {
                    destination.setOtherNamesContainSecondaryName(dgName.contains(lastName))
                }
            }

            // Compares the MRZ personal number with the DG11 personal number after both are
            // normalized with true; the flag stays unset when either side is null.
            if (digit != null && count != null) {
                destination.setNumberFieldMatchesMrz(count == digit)
            }
        }
        return destination
    }

    // Picks one mismatching position at random and records both characters and their scores.
    private fun createErrorCorrection(
        scannedMrz: String,
        chipMrz: String,
        matches: BooleanArray,
        scores: Array<FloatArray>?,
    ): CheckDigitData? {
        // Positions are indexes into matches, which compareMrzChars built per code point.
        val charIndexesToCorrect = ArrayList<Int>()
        matches.forEachIndexed { index, match ->
            if (!match) {
                charIndexesToCorrect.add(index)
            }
        }
        // Null when every position matched, so setCheckDigitsForType stores null as the correction
        // when the two strings agree fully.
        if (charIndexesToCorrect.isEmpty()) {
            return null
        }
        // With one mismatch it is always chosen; with several, Random picks one with equal chance,
        // so repeated calls on the same input can record different positions.
        val randomCharIndex =
            charIndexesToCorrect[if (charIndexesToCorrect.size == 1) 0 else Random().nextInt(charIndexesToCorrect.size)]
        val checkDigitData = CheckDigitData()
        val expectedChar = scannedMrz[randomCharIndex]
        val actualChar = chipMrz[randomCharIndex]
        checkDigitData.setScannedCharacter(expectedChar.toString())
        checkDigitData.setChipCharacter(actualChar.toString())
        // scores is read as one row per MRZ position and one column per mrzAlphabet index. Scores
        // are set only when that row exists, both characters are in mrzAlphabet and the row is
        // long enough for both columns. Example: scanned 'O' and chip '0' at position 5 give
        // columns 15 and 27, so scores[5] needs at least 28 entries.
        if (scores != null && scores.size > randomCharIndex) {
            var expectedIndex = -1
            var actualIndex = -1
            // No early break is needed: each character appears once in mrzAlphabet, so each search
            // finds at most one column.
            for (i in mrzAlphabet.indices) {
                if (mrzAlphabet[i] == expectedChar) {
                    expectedIndex = i
                }
                if (mrzAlphabet[i] == actualChar) {
                    actualIndex = i
                }
            }
            if (expectedIndex != -1 && actualIndex != -1 && scores[randomCharIndex].size > maxOf(
                    expectedIndex,
                    actualIndex
                )
            ) {
                checkDigitData.setScannedScore(scores[randomCharIndex][expectedIndex])
                checkDigitData.setChipScore(scores[randomCharIndex][actualIndex])
            }
        }
        return checkDigitData
    }

    private fun copyDocumentDetails(source: DG11File, destination: PersonData) {
        val projection = projectionSupport.project(source.title)
        destination.setDocumentDetailsPresent(projection.isPresent())
        destination.setDocumentDetailsContainsLetters(projection.containsLetters())
        destination.setDocumentDetailsContainsWhitespace(projection.containsWhitespace())
        destination.setDocumentDetailsContainsPunctuation(projection.containsPunctuation())
        destination.setDocumentDetailsContainsSymbols(projection.containsSymbols())
        destination.setDocumentDetailsContainsDigits(projection.containsDigits())
        destination.setDocumentDetailsContainsLowercase(projection.containsLowercase())
        destination.setDocumentDetailsContainsUppercase(projection.containsUppercase())
        destination.setDocumentDetailsContainsNonLatin(projection.containsNonLatin())
        destination.setDocumentDetailsValidLength(projection.hasValidLength())
        destination.setDocumentDetailsValidCharacters(projection.hasValidCharacters())
    }

    /**
     * Fills primary-name statistics from extractName on the MRZ primary identifier. When
     * extractName gives null, the present flag is false and length, scripts and blocks are set to
     * null, overwriting earlier values; otherwise the length is counted in UTF-16 chars, and
     * script and block names are joined with commas.
     */
    private fun applyMrzLengths(destination: Dg1Holder, mrzInfo: MRZInfo) {
        val name = codePointQueries.extractName(mrzInfo.primaryIdentifier)
        if (name == null) {
            destination.setPrimaryNamePresent(false)
            destination.setPrimaryNameLength(null)
            destination.setPrimaryNameScripts(null)
            destination.setPrimaryNameBlocks(null)
            return
        }
        destination.setPrimaryNamePresent(true)
        destination.setPrimaryNameLength(name.length)
        val codePoints = codePointQueries.toCodePoints(name)
        destination.setPrimaryNameScripts(projectionSupport.joinNonBlank(",", codePointQueries.scriptNames(codePoints)))
        destination.setPrimaryNameBlocks(projectionSupport.joinNonBlank(",", codePointQueries.blockNames(codePoints)))
    }

    /**
     * Treats a null or zero-length byte array as empty; used for the DG11 and DG12 byte fields.
     */
    private fun isNullOrEmpty(bs: ByteArray?): Boolean {
        return bs == null || bs.isEmpty()
    }

    /**
     * Besides the common flags, the nameOfHolder projection also records separators and fillers,
     * as the other-names projection does.
     */
    private fun copyOptionalFields(source: DG11File, destination: PersonData) {
        val projection = projectionSupport.project(source.nameOfHolder)
        destination.setFullNamePresent(projection.isPresent())
        destination.setFullNameContainsLetters(projection.containsLetters())
        destination.setFullNameContainsWhitespace(projection.containsWhitespace())
        destination.setFullNameContainsPunctuation(projection.containsPunctuation())
        destination.setFullNameContainsSymbols(projection.containsSymbols())
        destination.setFullNameContainsDigits(projection.containsDigits())
        destination.setFullNameContainsLowercase(projection.containsLowercase())
        destination.setFullNameContainsUppercase(projection.containsUppercase())
        destination.setFullNameContainsNonLatin(projection.containsNonLatin())
        destination.setFullNameValidLength(projection.hasValidLength())
        destination.setFullNameValidCharacters(projection.hasValidCharacters())
        destination.setFullNameContainsSeparators(projection.containsSeparators())
        destination.setFullNameContainsFillers(projection.containsFillers())
    }

    /**
     * Same steps as applyMrzLengths, applied to the MRZ secondary identifier and the SecondaryName
     * setters.
     */
    private fun applySecondLengths(destination: Dg1Holder, mrzInfo: MRZInfo) {
        val name = codePointQueries.extractName(mrzInfo.secondaryIdentifier)
        if (name == null) {
            destination.setSecondaryNamePresent(false)
            destination.setSecondaryNameLength(null)
            destination.setSecondaryNameScripts(null)
            destination.setSecondaryNameBlocks(null)
            return
        }
        destination.setSecondaryNamePresent(true)
        destination.setSecondaryNameLength(name.length)
        val codePoints = codePointQueries.toCodePoints(name)
        destination.setSecondaryNameScripts(projectionSupport.joinNonBlank(",", codePointQueries.scriptNames(codePoints)))
        destination.setSecondaryNameBlocks(projectionSupport.joinNonBlank(",", codePointQueries.blockNames(codePoints)))
    }

    /**
     * A null list, an empty list and a null join each set the present flag to false and return,
     * leaving every other OtherNames field untouched. The count is the size of the raw list, not
     * of the joined text.
     */
    private fun copyNameSummary(source: DG11File, destination: PersonData) {
        val dgName = source.otherNames
        if (dgName == null) {
            destination.setOtherNamesPresent(false)
            return
        }
        if (dgName.isEmpty()) {
            destination.setOtherNamesPresent(false)
            return
        }
        val nameRaw = projectionSupport.joinNonBlank("", dgName) ?: run {
            destination.setOtherNamesPresent(false)
            return
        }
        val projection = projectionSupport.project(nameRaw)
        destination.setOtherNamesPresent(projection.isPresent())
        destination.setOtherNamesContainsLetters(projection.containsLetters())
        destination.setOtherNamesContainsWhitespace(projection.containsWhitespace())
        destination.setOtherNamesContainsPunctuation(projection.containsPunctuation())
        destination.setOtherNamesContainsSymbols(projection.containsSymbols())
        destination.setOtherNamesContainsDigits(projection.containsDigits())
        destination.setOtherNamesContainsLowercase(projection.containsLowercase())
        destination.setOtherNamesContainsUppercase(projection.containsUppercase())
        destination.setOtherNamesContainsNonLatin(projection.containsNonLatin())
        destination.setOtherNamesCount(dgName.size)
        destination.setOtherNamesValidLength(projection.hasValidLength())
        destination.setOtherNamesValidCharacters(projection.hasValidCharacters())
        destination.setOtherNamesContainsSeparators(projection.containsSeparators())
        destination.setOtherNamesContainsFillers(projection.containsFillers())
    }

    /**
     * Projects the DG11 personal number into the NumberField flags; applyNameFields separately
     * compares the same value with the MRZ personal number.
     */
    private fun copyDateFields(source: DG11File, destination: PersonData) {
        val projection = projectionSupport.project(source.personalNumber)
        destination.setNumberFieldPresent(projection.isPresent())
        destination.setNumberFieldContainsLetters(projection.containsLetters())
        destination.setNumberFieldContainsWhitespace(projection.containsWhitespace())
        destination.setNumberFieldContainsPunctuation(projection.containsPunctuation())
        destination.setNumberFieldContainsSymbols(projection.containsSymbols())
        destination.setNumberFieldContainsDigits(projection.containsDigits())
        destination.setNumberFieldContainsLowercase(projection.containsLowercase())
        destination.setNumberFieldContainsUppercase(projection.containsUppercase())
        destination.setNumberFieldContainsNonLatin(projection.containsNonLatin())
        destination.setNumberFieldValidLength(projection.hasValidLength())
        destination.setNumberFieldValidCharacters(projection.hasValidCharacters())
    }

    private fun copyIssuerFields(source: DG11File, destination: PersonData) {
        val projection = projectionSupport.project(source.profession)
        destination.setIssuerPresent(projection.isPresent())
        destination.setIssuerContainsLetters(projection.containsLetters())
        destination.setIssuerContainsWhitespace(projection.containsWhitespace())
        destination.setIssuerContainsPunctuation(projection.containsPunctuation())
        destination.setIssuerContainsSymbols(projection.containsSymbols())
        destination.setIssuerContainsDigits(projection.containsDigits())
        destination.setIssuerContainsLowercase(projection.containsLowercase())
        destination.setIssuerContainsUppercase(projection.containsUppercase())
        destination.setIssuerContainsNonLatin(projection.containsNonLatin())
        destination.setIssuerValidLength(projection.hasValidLength())
        destination.setIssuerValidCharacters(projection.hasValidCharacters())
    }

    /**
     * A null list sets TailEntriesPresent to false, but a null join returns without writing any
     * TailEntries field, so the present flag keeps its earlier value. An empty list is not caught
     * here and goes straight to joinNonBlank.
     */
    private fun copyTailFields(source: DG11File, destination: PersonData) {
        val entries = source.permanentAddress
        if (entries == null) {
            destination.setTailEntriesPresent(false)
            return
        }
        val joined = projectionSupport.joinNonBlank("", entries) ?: return
        val projection = projectionSupport.project(joined)
        destination.setTailEntriesPresent(projection.isPresent())
        destination.setTailEntriesContainsLetters(projection.containsLetters())
        destination.setTailEntriesContainsWhitespace(projection.containsWhitespace())
        destination.setTailEntriesContainsPunctuation(projection.containsPunctuation())
        destination.setTailEntriesContainsSymbols(projection.containsSymbols())
        destination.setTailEntriesContainsDigits(projection.containsDigits())
        destination.setTailEntriesContainsLowercase(projection.containsLowercase())
        destination.setTailEntriesContainsUppercase(projection.containsUppercase())
        destination.setTailEntriesContainsNonLatin(projection.containsNonLatin())
        // The count is the raw list size, not the number of pieces in the joined text.
        destination.setTailEntriesCount(entries.size)
        destination.setTailEntriesValidLength(projection.hasValidLength())
        destination.setTailEntriesValidCharacters(projection.hasValidCharacters())
    }

    /**
     * Public, unlike the other copy helpers, and reads placeOfBirth. A null list or a null join
     * sets the present flag to false and leaves the other PersonNames fields untouched; the count
     * is the raw list size.
     */
    fun copyPersonNames(source: DG11File, destination: PersonData) {
        val names = source.placeOfBirth
        if (names == null) {
            destination.setPersonNamesPresent(false)
            return
        }
        val joined = projectionSupport.joinNonBlank("", names) ?: run {
            destination.setPersonNamesPresent(false)
            return
        }
        val projection = projectionSupport.project(joined)
        destination.setPersonNamesPresent(projection.isPresent())
        destination.setPersonNamesContainsLetters(projection.containsLetters())
        destination.setPersonNamesContainsWhitespace(projection.containsWhitespace())
        destination.setPersonNamesContainsPunctuation(projection.containsPunctuation())
        destination.setPersonNamesContainsSymbols(projection.containsSymbols())
        destination.setPersonNamesContainsDigits(projection.containsDigits())
        destination.setPersonNamesContainsLowercase(projection.containsLowercase())
        destination.setPersonNamesContainsUppercase(projection.containsUppercase())
        destination.setPersonNamesContainsNonLatin(projection.containsNonLatin())
        destination.setPersonNamesCount(names.size)
        destination.setPersonNamesValidLength(projection.hasValidLength())
        destination.setPersonNamesValidCharacters(projection.hasValidCharacters())
    }

    /**
     * Compares a scanned MRZ with the chip MRZ and stores the result in the slot for type. Nothing
     * at all is written when either string is null. Both are trimmed first, and the stored length
     * is that of the trimmed chip MRZ. When compareMrzChars returns null (empty input or unequal
     * lengths), no error correction is written, but null is still written to the comparison slot.
     */
    fun setCheckDigitsForType(
        destination: Dg1Holder,
        type: ImageType?,
        scannedMrz: String?,
        chipMrz: String?,
        scores: Array<FloatArray>?,
    ) {
        if (scannedMrz == null || chipMrz == null) {
            return
        }
        val trimmedCurrent = trimMrzWhitespace(chipMrz)
        val trimmedExisting = trimMrzWhitespace(scannedMrz)
        destination.setMrzLength(trimmedCurrent.length)
        val matches = compareMrzChars(trimmedExisting, trimmedCurrent)
        matches?.let {
            destination.setErrorCorrection(createErrorCorrection(trimmedExisting, trimmedCurrent, it, scores))
        }
        val summary = matches?.let { booleanArrayToString(it) }
        // A null type selects the general comparison slot, while FRONT, BACK and CUSTOM each have
        // their own, so one Dg1Holder can keep a separate comparison per image.
        when (type) {
            null -> {
                destination.setComparison(summary)
            }

            ImageType.FRONT -> {
                destination.setFrontComparison(summary)
            }

            ImageType.BACK -> {
                destination.setBackComparison(summary)
            }

            ImageType.CUSTOM -> {
                destination.setCustomComparison(summary)
            }
        }
    }

    /**
     * Returns one boolean per code point, true where the inputs agree. Returns null when the first
     * input is empty, the UTF-16 lengths differ, either code point conversion gives null, or the
     * code point counts differ. Case is not folded. Example: "AB<" against "AC<" gives [true,
     * false, true].
     */
    fun compareMrzChars(
        untaintedMRZ: String,
        untaintedDg1MRZ: String,
    ): BooleanArray? {
        if (
            untaintedMRZ.isEmpty() ||
            untaintedMRZ.length != untaintedDg1MRZ.length
        ) {
            return null
        }
        val mrz = codePointQueries.toCodePoints(untaintedMRZ) ?: return null
        val dg1Mrz = codePointQueries.toCodePoints(untaintedDg1MRZ) ?: return null
        if (mrz.size != dg1Mrz.size) {
            return null
        }
        val result = BooleanArray(dg1Mrz.size)
        for (i in dg1Mrz.indices) {
            result[i] = mrz[i].toInt() == dg1Mrz[i].toInt()
        }
        return result
    }

    /**
     * Removes every line feed, then strips leading and trailing characters at or below the space
     * character, which covers tabs, carriage returns and other control characters; inner
     * whitespace stays. The first phase advances startIndex until a non-whitespace char appears,
     * then later iterations walk endIndex back from the end. Example: "  AB  " gives start 2 and
     * end 3 and returns "AB"; an empty or all-whitespace string returns an empty string.
     */
    fun trimMrzWhitespace(mrz: String): String {
        val string = mrz.replace("\n", "")
        var foundValue = false
        var startIndex = 0
        var endIndex = string.length - 1
        // The range is fixed before the loop, and the trailing whitespace after the first value
        // can never outnumber the iterations left, so the loop always reaches the last
        // non-whitespace char.
        for (i in startIndex..endIndex) {
            val mustBeWhitespace = if (foundValue) string[endIndex] else string[i]
            val isWhitespace = mustBeWhitespace <= ' '
            if (!foundValue) {
                if (!isWhitespace) {
                    foundValue = true
                } else {
                    startIndex++
                }
            } else {
                if (!isWhitespace) {
                    break
                }
                endIndex--
            }
        }
        return string.subSequence(startIndex, endIndex + 1).toString()
    }

    /**
     * Parses s with parseDateTime and formats it with a fresh formatter from createDateFormat;
     * returns an empty string when parsing gives null.
     */
    fun formatDateString(s: String?): String {
        val mrzCal = projectionSupport.parseDateTime(s) ?: return ""
        val outputFormatter = projectionSupport.createDateFormat()
        return outputFormatter.format(mrzCal.time)
    }

    /**
     * Same as mapRecordInto, writing into a new PersonData.
     */
    fun mapRecord(
        source: DG11File,
        document: DG1File?,
    ): PersonData {
        return mapRecordInto(source, PersonData(), document)
    }

    /**
     * Fills destination from DG11 and, when DG1 is given, cross-checks it against the MRZ. The
     * helpers call disjoint groups of setters; applyNameFields runs last and only when document is
     * non-null. Returns the same destination object.
     */
    fun mapRecordInto(
        source: DG11File,
        destination: PersonData,
        document: DG1File?,
    ): PersonData {
        copyDocumentDetails(source, destination)
        copyOptionalFields(source, destination)
        copyPersonNames(source, destination)
        copyDateFields(source, destination)
        copyIssuerFields(source, destination)
        copyTailFields(source, destination)
        copyPrimaryFields(source, destination)
        applyCompositeFlag(source, destination)
        copySecondaryFields(source, destination)
        copyTertiaryFields(source, destination)
        copyNameSummary(source, destination)
        // The year is set only when parseDate succeeds; otherwise FullDateYear keeps its earlier
        // value.
        val checkCal = projectionSupport.parseDate(source.fullDateOfBirth)
        destination.setFullDatePresent(checkCal != null)
        checkCal?.let {
            destination.setFullDateYear(it.get(Calendar.YEAR))
        }
        // Present and NotEmpty tell null from empty: null gives both false, while an empty list
        // gives present true and not-empty false.
        val entries = source.otherValidTDNumbers
        destination.setEntriesNotEmpty(!(entries.isNullOrEmpty()))
        destination.setEntriesPresent(source.otherValidTDNumbers != null)
        destination.setExtraValues(projectionSupport.nonEmptyList(source.tagPresenceList))
        if (document != null) {
            applyNameFields(source, destination, document)
        }
        return destination
    }

    /**
     * Records which DG12 fields are present. Issue year and time in millis are set only when the
     * issue date parses, the personalization date only when isPlausibleDate accepts the value, and
     * the serial number only when it is non-empty. Fields skipped this way keep the destination's
     * earlier values.
     */
    fun mapSummary(
        source: DG12File,
        destination: SummaryData = SummaryData(),
    ): SummaryData {
        val cal = projectionSupport.parseDate(source.dateOfIssue)
        destination.setIssueDatePresent(cal != null)
        destination.setAuthorityPresent(!source.issuingAuthority.isNullOrEmpty())
        destination.setFrontImagePresent(!isNullOrEmpty(source.imageOfFront))
        destination.setBackImagePresent(!isNullOrEmpty(source.imageOfRear))
        destination.setEndorsementsPresent(!source.endorsementsAndObservations.isNullOrEmpty())
        destination.setOtherPersonsPresent(!source.namesOfOtherPersons.isNullOrEmpty())
        destination.setExtraValues(projectionSupport.nonEmptyList(source.tagPresenceList))
        cal?.let {
            destination.setIssueYear(it.get(Calendar.YEAR))
            destination.setIssueTimeMillis(it.timeInMillis)
        }
        if (projectionSupport.isPlausibleDate(source.dateAndTimeOfPersonalization)) {
            destination.setPersonalizationDate(formatDateString(source.dateAndTimeOfPersonalization))
        }
        if (!source.personalizationSystemSerialNumber.isNullOrEmpty()) {
            destination.setSerialNumber(source.personalizationSystemSerialNumber)
        }
        destination.setRequirementsPresent(!source.taxOrExitRequirements.isNullOrEmpty())
        return destination
    }

    /**
     * Stores bs as passed, together with the PACE protocol OIDs found among DG14's security infos.
     */
    fun mapRawBytes(
        bs: ByteArray?,
        source: DG14File,
        destination: RawData = RawData(),
    ): RawData {
        destination.setRawBytes(bs)
        destination.setProtocols(extractPaceInfoStrings(source.securityInfos))
        return destination
    }

    /**
     * Stores bs and the algorithm name of the DG15 public key, or an empty string when the file
     * has no key.
     */
    fun mapKeyAlgorithm(
        bs: ByteArray?,
        source: DG15File,
        destination: KeyData = KeyData(),
    ): KeyData {
        destination.setRawBytes(bs)
        val key = source.publicKey
        val algorithm = key?.algorithm ?: ""
        destination.setAlgorithm(algorithm)
        return destination
    }

    /**
     * Returns null without writing anything when DG1 has no MRZInfo. Otherwise it runs the
     * scanned-versus-chip comparison on mrzInfo.toString(), whose line feeds trimMrzWhitespace
     * removes. It then copies expiry, document type, nationality, gender flags, the issuing-state
     * match, optional-data flags and name statistics, and returns destination.
     */
    fun mapTravelDocument(
        source: DG1File,
        destination: Dg1Holder,
        type: ImageType?,
        scannedMrz: String?,
        scores: Array<FloatArray>?,
    ): Dg1Holder? {
        val mrzInfo = source.mrzInfo ?: return null
        setCheckDigitsForType(destination, type, scannedMrz, mrzInfo.toString(), scores)
        destination.setDateOfExpiry(mrzInfo.dateOfExpiry)
        destination.setDocumentType(mrzInfo.documentType)
        val gender = mrzInfo.gender
        // Three independent gender flags: membership in MrzMapper2.genders, equality with UNKNOWN,
        // and equality with UNSPECIFIED.
        destination.setGenderSupported(MrzMapper2.genders.contains(gender))
        destination.setGenderUnknown(Gender.UNKNOWN == gender)
        destination.setGenderUnspecified(Gender.UNSPECIFIED == gender)
        destination.setIssuingStateMatches(projectionSupport.equalsIssuingState(mrzInfo))
        destination.setNationality(mrzInfo.nationality)
        // Blank follows isBlank below; the third flag checks the personal number rather than a
        // third optional-data field.
        destination.setFirstOptionalDataPresent(!isBlank(mrzInfo.optionalData1))
        destination.setSecondOptionalDataPresent(!isBlank(mrzInfo.optionalData2))
        destination.setThirdOptionalDataPresent(!isBlank(mrzInfo.personalNumber))
        applyMrzLengths(destination, mrzInfo)
        applySecondLengths(destination, mrzInfo)
        val birthDate = codePointQueries.normalize(false, mrzInfo.getDateOfBirth())
        destination.setDateOfBirthPresent(!isBlank(birthDate))
        // Keeps the first two characters of the normalized birth date only when it is non-blank
        // and at least two chars long, so "850615" gives "85"; otherwise the prefix keeps its
        // earlier value.
        if (!(birthDate == null || isBlank(birthDate) || birthDate.length <= 1)) {
            destination.setBirthYearPrefix(birthDate.substring(0, 2))
        }
        return destination
    }

    fun mapSubRecords(source: CBEFFDataGroup, destination: SubRecordData = SubRecordData()): SubRecordData {
        val mapper = biometricsProjector
        // Items that aren't BiometricDataBlock are dropped before projection.
        val list = source.getSubRecords().filterIsInstance<BiometricDataBlock>()
        destination.setBiometrics(
            mapper.project(list)
        )
        return destination
    }

    /**
     * Records only whether the displayed-image group has at least one image; a null or empty list
     * gives false.
     */
    fun mapSubRecordFlags(source: DisplayedImageDataGroup, destination: FlagData = FlagData()): FlagData {
        val flags = source.images
        destination.setEntriesPresent(!(flags == null || flags.isEmpty()))
        return destination
    }

    @Throws(IOException::class)
    fun mapSourceAttributes(source: COMFile, destination: SourceAttrData = SourceAttrData()): SourceAttrData {
        destination.setVersion(source.ldsVersion)
        destination.setUnicodeVersion(source.unicodeVersion)
        destination.setTags(
            if (source.tagList.let { it == null || it.isEmpty() }) {
                null
            } else {
                source.tagList?.joinToString(", ")
            }
        )
        return destination
    }

    /**
     * The nested object is initialized by JVM class loading on first access, so the shared mapper
     * is built once, on the first getInstance call, from the collaborators' own getInstance
     * results.
     */
    private object InstanceHolder {
        val shared = MrzMapper(
            projectionSupport = MrzMapper2.getInstance(),
            biometricsProjector = BiometricsProjector.getInstance(),
            codePointQueries = CodePointQueries.getInstance()
        )
    }

    companion object {
        /**
         * The 37 MRZ characters in score-column order: filler '<' at 0, 'A' to 'Z' at 1 to 26, and
         * '0' to '9' at 27 to 36. createErrorCorrection looks up a character's column here.
         */
        private val mrzAlphabet = charArrayOf(
            '<', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O',
            'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9'
        )

        /**
         * Null, empty, and any string that MRZInfo.equalsModuloFillerChars finds equal to the
         * empty string all count as blank.
         */
        private fun isBlank(s: String?): Boolean {
            return s == null || s.isEmpty() || MRZInfo.equalsModuloFillerChars("", s)
        }

        /**
         * Returns the same shared instance on every call.
         */
        fun getInstance(): MrzMapper {
            return InstanceHolder.shared
        }
    }
}
