/*
 * Turns the parsed files read from an ICAO travel document chip into one ICAODocumentContent.
 * Callers pass each file through the fluent with methods and then call build. Build runs one
 * interpret step per file against a single shared builder and returns the builder's result. Each
 * step does nothing when its file was not supplied, and most steps catch and log their own
 * exceptions, so a malformed group leaves unset the fields it had not yet reached while the other
 * groups still contribute. Later steps write after earlier ones, so the order inside build decides
 * which source wins for fields set twice.
 */
package app.document2

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.logging.Level
import java.util.logging.Logger
import org.jmrtd.lds.DisplayedImageInfo
import org.jmrtd.lds.ImageInfo
import org.jmrtd.lds.SODFile
import org.jmrtd.lds.icao.DG11File
import org.jmrtd.lds.icao.DG7File
import org.jmrtd.lds.icao.DG12File
import org.jmrtd.lds.icao.DG1File
import org.jmrtd.lds.icao.MRZInfo
import org.jmrtd.lds.icao.COMFile
import org.jmrtd.lds.icao.DG2File
import nl.galtatia.mrtd.DocumentReader
import nl.galtatia.mrtd.model.ICAODocumentContent
import nl.galtatia.mrtd.model.ICAODocumentContentBuilder
import nl.galtatia.mrtd.model.Image
import org.jmrtd.lds.iso19794.FaceInfo
import org.jmrtd.lds.iso39794.FaceImageDataBlock
import result.DocumentNamespace

/**
 * State and the builder persist across calls, so one instance gathers one document; calling build
 * again reruns every step on the same builder.
 */
class DocumentInterpreter2 {
    companion object {
        /**
         * Every interpret step reports failures and notable record counts through this one logger.
         */
        private val logger = Logger.getLogger("nl.galtatia.mrtd")
    }

    private var dg1: DG1File? = null
    private var dg2: DG2File? = null
    private var dg7: DG7File? = null
    private var dg11: DG11File? = null
    private var dg12: DG12File? = null
    /**
     * Read only by interpretEfCom, which prefers values taken from efCom over those taken from
     * sod.
     */
    private var efCom: SODFile? = null
    /**
     * Set by withSod, which takes a COMFile; interpretEfCom also passes it to
     * getDataGroupNumbersFromFile.
     */
    private var sod: COMFile? = null
    /**
     * Shared by every interpret step; apart from the face and signature image clears, nothing
     * resets it between builds.
     */
    private val builder = ICAODocumentContentBuilder()
    /**
     * Parses the eight-digit dates in DG11 and DG12; for example, "19850312" becomes 12 March
     * 1985.
     */
    private val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.ROOT)

    /**
     * Only document type 1 has a second optional data field, taken from the second MRZ line at
     * offset 18 for 11 characters; every other type yields null.
     */
    private fun optionalData2Type(mrzInfo: MRZInfo): OptionalDataType? {
        return when (mrzInfo.documentType) {
            1 -> OptionalDataType.OPTIONAL_DATA2_TD1
            else -> null
        }
    }

    // Splits an MRZ-style name of holder ("PRIMARY<<SECONDARY") into primary and secondary identifiers.
    private fun interpretName(surname: String?, givenNames: String?, nameOfHolder: String) {
        // A name without any filler character is taken whole, and no primary or secondary
        // identifier is derived from it.
        if (!nameOfHolder.contains("<")) {
            builder.withNameOfHolder(nameOfHolder)
            return
        }
        // With no surname, the empty string is converted, so the startsWith test below compares
        // against toMrzName's result for an empty name.
        val surname2 = surname ?: ""
        val mrzSurname = DataConverter.toMrzName(surname2)
        builder.withNameOfHolder(DataConverter.toDisplayName(nameOfHolder, false))
        // Splits only when no given names are known, or when they have no trailing filler and the
        // holder name begins with the MRZ form of the surname; otherwise only the display name is
        // set.
        if (givenNames == null || (!givenNames.endsWith("<") && nameOfHolder.startsWith(mrzSurname!!))) {
            val nameParts = nameOfHolder.split("<<".toRegex())
            // Trailing empty pieces are dropped, so "SMITH<<JOHN<<" leaves SMITH and JOHN; a name
            // of only fillers such as "<<" leaves nothing, and the index below then throws into
            // interpretDg11's catch.
            val names = nameParts.dropLastWhile { it.isEmpty() }
            val names2 = names.toTypedArray()
            val primary: String = DataConverter.toDisplayName(names2[0], true)!!
            // The secondary part is the raw holder name after the first primary.length characters:
            // if primary comes back as "SMITH" for "SMITH<<JOHN", then "<<JOHN" is passed on for
            // conversion.
            val sPrimary = nameOfHolder.substring(primary.length)
            val secondary = DataConverter.toDisplayName(sPrimary, true)
            builder.withPrimaryIdentifier(primary).withSecondaryIdentifier(secondary)
        }
    }

    /**
     * Maps the MRZ document type number to the position of its first optional data field; unknown
     * types give null, so withOptionalData then receives null.
     */
    private fun optionalDataType(mrzInfo: MRZInfo): OptionalDataType? {
        return when (mrzInfo.documentType) {
            1 -> OptionalDataType.OPTIONAL_DATA_TD1
            2 -> OptionalDataType.OPTIONAL_DATA_TD2
            3 -> OptionalDataType.OPTIONAL_DATA_TD3
            4 -> OptionalDataType.OPTIONAL_DATA_MRVA
            5 -> OptionalDataType.OPTIONAL_DATA_MRVB
            else -> null
        }
    }

    private fun interpretEfCom() {
        val sod = sod
        // Runs when at least one of the two files is present; with neither, the data group list
        // and both versions stay unset.
        if (sod != null || efCom != null) {
            var dataGroupNumbers = DocumentReader.getDataGroupNumbersFromFile(DocumentNamespace.ICAO_MRTD, sod)
            val dataGroupNumbers2 = DocumentReader.getDataGroupNumbers(efCom)
            // Numbers from efCom replace those from sod only when they are non-empty, so an empty
            // list falls back to the sod result.
            if (dataGroupNumbers2 != null && dataGroupNumbers2.isNotEmpty()) {
                dataGroupNumbers = dataGroupNumbers2
            }
            // Each number is cast to Int. This step has no catch and runs first in build, so an
            // exception here propagates out of build before any data group is read.
            builder.withDataGroupNumbers(dataGroupNumbers!!.map { it as Int })
            val ldsFromSod = sod?.ldsVersion
            val ldsFromEfCom = efCom?.ldsVersion
            // The same preference holds for versions: a non-empty string from efCom wins;
            // otherwise sod's value, possibly null, is used.
            builder.withLdsVersion(if (ldsFromEfCom != null && ldsFromEfCom.isNotEmpty()) ldsFromEfCom else ldsFromSod)
            val unicodeFromSod = sod?.unicodeVersion
            val unicodeFromEfCom = efCom?.unicodeVersion
            builder.withUnicodeVersion(if (unicodeFromEfCom != null && unicodeFromEfCom.isNotEmpty()) unicodeFromEfCom else unicodeFromSod)
        }
    }

    private fun optionalData(mrzInfo: MRZInfo): String? {
        // Null when the document type has no known layout; extract can throw on a short MRZ line,
        // which interpretDg1 catches.
        return optionalDataType(mrzInfo)?.extract(mrzInfo)
    }

    private fun interpretDg1() {
        val dg1 = dg1 ?: return
        try {
            val mrzInfo = dg1.mrzInfo
            val dob = mrzInfo.dateOfBirth
            val date = Date()
            // The raw MRZ birth date is kept alongside an interpreted dd.MM.yyyy form, and the
            // current date is passed as a reference because MRZ dates carry only two-digit years.
            val birthDate = DataConverter.convertDateFormat(dob, date, "dd.MM.yyyy")
            val surname = DataConverter.toDisplayName(mrzInfo.primaryIdentifier, true)
            val givenNames = DataConverter.toDisplayName(mrzInfo.secondaryIdentifier, true)
            // All fields are set in one chain. If a call throws midway, for example an extract
            // past the end of a short MRZ line, the calls before it have already reached the
            // builder and the rest are skipped.
            builder.withMrzPrimaryIdentifier(surname).withMrzSecondaryIdentifier(givenNames)
                    .withPrimaryIdentifier(surname).withSecondaryIdentifier(givenNames)
                    .withNameOfHolder(DataConverter.formatNameParts(mrzInfo.primaryIdentifier, mrzInfo.secondaryIdentifier)).withDateOfBirth(mrzInfo.dateOfBirth)
                    .withInterpretedDateOfBirth(birthDate).withInterpretedNationality(DataConverter.getNationality(mrzInfo.nationality))
                    .withGender(DataConverter.mapGender(mrzInfo.gender))
                    .withDocumentCode(mrzInfo.documentCode).withPersonalNumber(mrzInfo.personalNumber).withDocumentNumber(mrzInfo.documentNumber)
                    .withIssuingCountry(mrzInfo.issuingState).withInterpretedIssuingCountry(DataConverter.parseName(mrzInfo.issuingState))
                    .withDateOfExpiry(mrzInfo.dateOfExpiry).withInterpretedDateOfExpiry(DataConverter.parseDateOfBirth(mrzInfo.dateOfExpiry, Date(), birthDate, "dd.MM.yyyy"))
                    .withNationality(mrzInfo.nationality).withInterpretedNationality(DataConverter.getNationality(mrzInfo.nationality))
                    .withOptionalData(optionalData(mrzInfo)).withOptionalData2(optionalData2(mrzInfo))
                    .withMrzString(mrzInfo.toString().replace("\n", ""))
        } catch (e: Exception) {
            logger.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG1", e)
        }
    }

    private fun optionalData2(mrzInfo: MRZInfo): String? {
        return optionalData2Type(mrzInfo)?.extract(mrzInfo)
    }

    private fun interpretDg11() {
        val dg11 = dg11
        if (dg11 != null) {
            try {
                val personalNumber = dg11.personalNumber
                // Only a non-empty DG11 personal number is used; because this step runs after
                // interpretDg1, it is written after the MRZ value.
                if (personalNumber != null && personalNumber.isNotEmpty()) {
                    builder.withPersonalNumber(personalNumber)
                }
                val custodian = dg11.custodyInformation
                if (custodian != null) {
                    builder.withCustodian(custodian)
                }
                val nameOfHolder = dg11.nameOfHolder
                if (nameOfHolder != null) {
                    val dg1 = dg1
                    if (dg1 == null) {
                        interpretName(null, null, nameOfHolder)
                    } else {
                        val surname = dg1.mrzInfo.primaryIdentifier
                        val givenNames = dg1.mrzInfo.secondaryIdentifier
                        // With DG1 present, the given names argument joins surname and given names
                        // by "<<" (SMITH and JOHN give "SMITH<<JOHN"), so it ends with a filler
                        // only if the MRZ given names do.
                        interpretName(surname, "$surname${if (givenNames != null) "<<$givenNames" else ""}", nameOfHolder)
                    }
                }
                val fullDate = dg11.fullDateOfBirth
                if (fullDate != null && fullDate.isNotEmpty()) {
                    // A parse failure here only logs and skips this field; this inner catch keeps
                    // it from the outer one, so the remaining DG11 fields are still read.
                    try {
                        val full = dateFormat.parse(fullDate)
                        if (full != null) {
                            builder.withFullDateOfBirth(full)
                        }
                    } catch (e: Exception) {
                        logger.log(Level.WARNING, "Unable to parse full date of birth $fullDate", e)
                    }
                }
                val otherNames = dg11.otherNames
                // Other names, address and place of birth are set only when non-empty, while
                // profession, telephone and title are set whenever non-null, even if empty.
                if (otherNames != null && otherNames.isNotEmpty()) {
                    builder.withOtherNames(otherNames)
                }
                val permanentAddress = dg11.permanentAddress
                if (permanentAddress != null && permanentAddress.isNotEmpty()) {
                    builder.withPermanentAddress(permanentAddress)
                }
                val placeOfBirth = dg11.placeOfBirth
                if (placeOfBirth != null && placeOfBirth.isNotEmpty()) {
                    builder.withPlaceOfBirth(placeOfBirth)
                }
                val profession = dg11.profession
                if (profession != null) {
                    builder.withProfession(profession)
                }
                val telephone = dg11.telephone
                if (telephone != null) {
                    builder.withTelephone(telephone)
                }
                val title = dg11.title
                if (title != null) {
                    builder.withTitle(title)
                }
            } catch (e2: Exception) {
                logger.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG11", e2)
            }
        }
    }

    private fun interpretDg12() {
        val dg12 = dg12
        if (dg12 != null) {
            try {
                val dateOfIssue = dg12.dateOfIssue
                if (dateOfIssue != null) {
                    // The raw date is set before parsing so that it survives a parse failure; on
                    // success it is set again with the form formatDate builds from the dd.MM.yyyy
                    // pattern.
                    builder.withDateOfIssue(dateOfIssue)
                    try {
                        val full = dateFormat.parse(dateOfIssue)
                        if (full != null) {
                            val issueDate = DataConverter.formatDate(full, SimpleDateFormat("dd.MM.yyyy", Locale.ROOT), null)
                            builder.withDateOfIssue(dateOfIssue).withInterpretedDateOfIssue(issueDate)
                        }
                    } catch (e: Exception) {
                        logger.log(Level.WARNING, "Unable to parse full date of issue $dateOfIssue", e)
                    }
                }
                val issuingAuthority = dg12.issuingAuthority
                if (issuingAuthority != null) {
                    builder.withIssuingAuthority(issuingAuthority)
                }
            } catch (e2: Exception) {
                logger.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG12", e2)
            }
        }
    }

    private fun interpretDg2() {
        val dg2 = dg2
        if (dg2 != null) {
            try {
                val records = dg2.subRecords
                // Null or empty subrecords end the step before the clear below, so face images
                // from an earlier build stay.
                if (records == null || records.isEmpty()) {
                    logger.info("No records found in EF.DG2")
                    return
                }
                // More than one record is only logged; every record is still processed below.
                if (records.size != 1) {
                    logger.info("Found ${records.size} records in EF.DG2")
                }
                // Clearing before adding means a repeated build() does not duplicate faces.
                // Records that are neither FaceInfo nor FaceImageDataBlock contribute nothing.
                builder.clearFaceImages()
                for (record in records) {
                    if (record is FaceInfo) {
                        for (image in DataConverter.getFaceImages(record, true)) {
                            builder.withFaceImage(image)
                        }
                    } else if (record is FaceImageDataBlock) {
                        for (image2 in DataConverter.getFaceImagesFromBlock(record, true)) {
                            builder.withFaceImage(image2)
                        }
                    }
                }
            } catch (e: Exception) {
                logger.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG2", e)
            }
        }
    }

    private fun interpretDg7() {
        val dg7 = dg7
        if (dg7 != null) {
            try {
                var images = dg7.images
                // Signature images are cleared only when new ones exist; with none, earlier ones
                // stay and an info message is logged.
                if (images != null && images.isNotEmpty()) {
                    builder.clearSignatureImages()
                    for (imageBlock in images) {
                        // Every DG7 entry is assumed to be an DisplayedImageInfo; any other type throws
                        // ClassCastException, which the catch below logs, possibly after some
                        // images were already added.
                        val imageBlock2: ImageInfo = imageBlock as DisplayedImageInfo
                        builder.withSignatureImage(Image(imageBlock2.width, imageBlock2.height, imageBlock2.mimeType, imageBlock2.imageInputStream))
                    }
                    // Returning here skips the no-images message, which is reached only for a null
                    // or empty list.
                    return
                }
                logger.info("No images in EF.DG7")
            } catch (e: Exception) {
                logger.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG7", e)
            }
        }
    }

    /**
     * Handles EF.COM first, then DG1 before DG11 and DG12, so DG11's personal number and name
     * fields are written after DG1's; reordering these calls changes which source ends up in the
     * result.
     */
    fun build() : ICAODocumentContent {
        interpretEfCom()
        interpretDg1()
        interpretDg2()
        interpretDg7()
        interpretDg11()
        interpretDg12()
        return builder.build()
    }

    /**
     * Each with method only stores its argument, null included, and returns this for chaining;
     * nothing is read until build.
     */
    fun withSod(sod: COMFile?): DocumentInterpreter2 {
        this.sod = sod
        return this
    }

    fun withDg11(dg11: DG11File?): DocumentInterpreter2 {
        this.dg11 = dg11
        return this
    }

    fun withDg12(dg12: DG12File?): DocumentInterpreter2 {
        this.dg12 = dg12
        return this
    }

    fun withDg1(dg1: DG1File?): DocumentInterpreter2 {
        this.dg1 = dg1
        return this
    }

    fun withDg2(dg2: DG2File?): DocumentInterpreter2 {
        this.dg2 = dg2
        return this
    }

    fun withDg7(dg7: DG7File?): DocumentInterpreter2 {
        this.dg7 = dg7
        return this
    }

    // Position of an optional data field in the MRZ: line index, start offset and length.
    private enum class OptionalDataType(private val lineIndex: Int, private val offset: Int, private val length: Int) {
        /**
         * Offsets are zero-based: TD1 optional data is characters 15 to 29 of the first line, and
         * the TD3 field is characters 28 to 41 of the second line.
         */
        OPTIONAL_DATA_TD1(0, 15, 15),
        OPTIONAL_DATA_TD2(1, 28, 7),
        OPTIONAL_DATA_TD3(1, 28, 14),
        OPTIONAL_DATA_MRVA(1, 28, 16),
        OPTIONAL_DATA_MRVB(1, 28, 8),
        OPTIONAL_DATA2_TD1(1, 18, 11);

        fun extract(mrzInfo: MRZInfo): String {
            // Splits the MRZ text on newlines and cuts a fixed window; a missing line, or one
            // shorter than offset plus length, throws, which interpretDg1's catch logs.
            val lines = mrzInfo.toString().split('\n')
            return lines[lineIndex].substring(offset, offset + length)
        }
    }
}
