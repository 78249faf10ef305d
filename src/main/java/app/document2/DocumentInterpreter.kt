/*
 * Collects parsed document data groups through chained setters, and build then applies each
 * present group to one shared content builder and returns its result. Each apply step returns at
 * once when its group is null. Every step except applyCom catches and logs its own exceptions, so
 * one bad group leaves the rest to be applied. The builder lives as long as the interpreter, so
 * its values carry over between build calls; categories, signature images and face images are
 * cleared before being refilled.
 */
package app.document2

import org.jmrtd.lds.CBEFFDataGroup
import org.jmrtd.lds.iso19794.FaceInfo
import app.passport.BytesSource
import app.passport.ComFile
import app.passport.Dg11File
import app.passport.Dg12File
import app.passport.Dg1File
import java.io.ByteArrayInputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.logging.Level
import java.util.logging.Logger
import nl.galtatia.mrtd.model.CategoryInfo
import nl.galtatia.mrtd.model.EDLDocumentContent
import nl.galtatia.mrtd.model.EDLDocumentContentBuilder
import nl.galtatia.mrtd.model.Image

class DocumentInterpreter {
    private val builder: EDLDocumentContentBuilder = EDLDocumentContentBuilder()

    private var comFile: ComFile? = null
    private var dg1File: Dg1File? = null
    private var signatureFile: BytesSource? = null
    private var faceFile: CBEFFDataGroup? = null
    private var dg11File: Dg11File? = null
    private var dg12File: Dg12File? = null


    private fun applyCom() {
        // This step has no try block, so a failing cast of a data group number propagates out of
        // build.
        val comFile = this.comFile ?: return
        builder.withDataGroupNumbers(comFile.dataGroups.map { it as Int })
            .withLdsVersion(comFile.version)
    }

    private fun applyDg1() {
        val dg1File = this.dg1File ?: return
        try {
            // ddMMyyyy parses the MRZ dates, and the other two formats produce output. For
            // example, "15032020" parses to 15 March 2020. SimpleDateFormat is lenient by default,
            // so an out-of-range day rolls over instead of throwing.
            val ddmmccyyFormat = SimpleDateFormat("ddMMyyyy", Locale.ROOT)
            val yyyymmddFormat = SimpleDateFormat("yyyyMMdd", Locale.ROOT)
            val ddMMyyyyFormat = SimpleDateFormat("dd.MM.yyyy", Locale.ROOT)

            val mrzData = dg1File.mrzData

            val dateOfIssueDots = mrzData.dateOfIssue
            // A parse failure yields a null Date, but the ISO string below is still derived from
            // the raw digits, so the two can disagree.
            val dateOfIssue = try {
                ddmmccyyFormat.parse(dateOfIssueDots)
            } catch (e: ParseException) {
                LOGGER.log(Level.WARNING, "Parse error in date of issue", e)
                null
            }
            val dateOfIssueIso: String? = DataConverter.reverseDateOrder(dateOfIssueDots)

            // Validity period
            val dateOfExpiryDigits = mrzData.dateOfExpiry
            val dateOfExpiry = try {
                ddmmccyyFormat.parse(dateOfExpiryDigits)
            } catch (e: ParseException) {
                LOGGER.log(Level.WARNING, "Parse error in date of expiry", e)
                null
            }
            val dateOfExpiryIso: String? = DataConverter.reverseDateOrder(dateOfExpiryDigits)

            // Name
            val lastName = mrzData.lastName
            // Filler "<" becomes a space and edge characters up to space are trimmed, so
            // "VAN<DER<BERG<<" gives "VAN DER BERG". nameOfHolder is built from the raw,
            // unconverted values.
            val primaryIdentifier = lastName.replace("<", " ").trim { it <= ' ' }
            val givenNames = mrzData.givenNames
            val secondaryIdentifier = givenNames.replace("<", " ").trim { it <= ' ' }
            val nameOfHolder = DataConverter.joinName(lastName, givenNames)

            this.builder.withPrimaryIdentifier(primaryIdentifier)
                .withSecondaryIdentifier(secondaryIdentifier)
                .withNameOfHolder(nameOfHolder)

                .withDateOfBirth(DataConverter.formatDate(mrzData.dateOfBirth, yyyymmddFormat, ""))
                .withFullDateOfBirth(mrzData.dateOfBirth)
                .withInterpretedDateOfBirth(
                    DataConverter.formatDate(
                        mrzData.dateOfBirth,
                        ddMMyyyyFormat,
                        ""
                    )
                )

                .withDocumentNumber(mrzData.documentNumber)
                .withIssuingCountry(mrzData.issuingCountry)
                .withInterpretedIssuingCountry(DataConverter.parseName(mrzData.issuingCountry))

                .withDateOfIssue(dateOfIssueIso)
                .withFullDateOfIssue(dateOfIssue)
                .withInterpretedDateOfIssue(DataConverter.formatDate(dateOfIssue, ddMMyyyyFormat, ""))

                .withDateOfExpiry(dateOfExpiryIso)
                .withFullDateOfExpiry(dateOfExpiry)
                .withInterpretedDateOfExpiry(DataConverter.formatDate(dateOfExpiry, ddMMyyyyFormat, ""))

                .withIssuingAuthority(mrzData.issuingAuthority)
                .withPlaceOfBirth(mrzData.placeOfBirth)
                .withPlaceOfBirthAlt(mrzData.placeOfBirth)

            val categories = dg1File.dgCategories
            // Categories are cleared before being re-added so that repeated build calls do not
            // duplicate them.
            builder.clearCategories()
            for (category in categories) {
                val type = category.type.toString()
                val issueInDate = category.dateOfIssue
                val issueDate = try {
                    // A null or empty date skips parsing and yields null, which makes the display
                    // string below empty.
                    issueInDate?.let { if (it.isNotEmpty()) ddmmccyyFormat.parse(it) else null }
                } catch (e: ParseException) {
                    LOGGER.log(Level.WARNING, "Parse error in date of issue", e)
                    null
                }
                val issueIso: String? = DataConverter.reverseDateOrder(issueInDate)
                val expiryInDate = category.dateOfExpiry
                val expiryDate = try {
                    expiryInDate?.let { if (it.isNotEmpty()) ddmmccyyFormat.parse(it) else null }
                } catch (e: ParseException) {
                    LOGGER.log(Level.WARNING, "Parse error in date of expiry", e)
                    null
                }
                val expiryIso = DataConverter.reverseDateOrder(expiryInDate)

                val issueOut = if (issueDate == null) "" else DataConverter.formatDate(issueDate, ddMMyyyyFormat, "")
                val expiryOut =
                    if (expiryDate == null) "" else DataConverter.formatDate(expiryDate, ddMMyyyyFormat, "")
                builder.withCategory(
                    CategoryInfo(
                        type,
                        issueIso,
                        issueDate,
                        issueOut,
                        expiryIso,
                        expiryDate,
                        expiryOut
                    )
                )
            }
        } catch (ex: Exception) {
            // An exception stops DG1 processing partway, and the builder keeps whatever was
            // already set.
            LOGGER.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG1", ex)
        }
    }

    private fun applyDg11() {
        val dg11File = this.dg11File ?: return
        try {
            // Only fields that are present are applied. Because this runs after DG1, a present
            // place of birth is set again after DG1 set it, and absent tags leave DG1's values
            // alone.
            val personalNumber = dg11File.getField(0x80)
            if (personalNumber != null)
                builder.withPersonalNumber(personalNumber)
            val placeOfBirth = dg11File.getField(0x87)
            if (placeOfBirth != null)
                builder.withPlaceOfBirth(placeOfBirth)
            val countryOfBirth = dg11File.getField(0x88)
            if (countryOfBirth != null)
                builder.withCountryOfBirth(countryOfBirth)
        } catch (ex: Exception) {
            LOGGER.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG11", ex)
        }
    }

    private fun applyDg12() {
        val dg12File = this.dg12File ?: return
        try {
            builder.withSaiString(dg12File.description)
                .withSaiType(dg12File.method)
        } catch (ex: Exception) {
            LOGGER.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG12", ex)
        }
    }

    private fun applySignatureImage() {
        val signatureFile = this.signatureFile ?: return
        try {
            // Each run wraps the signature bytes in a new stream.
            val image = Image(
                0,
                0,
                signatureFile.mimeType,
                ByteArrayInputStream(signatureFile.bytes)
            )
            // Clearing first keeps exactly one signature image in the builder per build.
            builder.clearSignatureImages()
                .withSignatureImage(image)
        } catch (ex: Exception) {
            LOGGER.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG5", ex)
        }
    }

    private fun applyFaces() {
        val faceFile = this.faceFile ?: return
        try {
            // Only FaceInfo records are kept. With none, the method returns before clearing, so
            // face images from an earlier build stay in the builder.
            val faceInfos = faceFile.subRecords.filter { it is FaceInfo }.toList()
            if (faceInfos.isEmpty()) {
                LOGGER.info("No face infos in EF.DG6")
                return
            }
            if (faceInfos.size != 1) {
                // More than one record is only logged, and every record is still used.
                LOGGER.info("Found " + faceInfos.size + " face infos in EF.DG6")
            }

            builder.clearFaceImages()
            for (faceInfo in faceInfos) {
                // The cast matches the filter above, and each record can contribute several
                // images.
                val faceImages = DataConverter.getFaceImages(faceInfo as FaceInfo, true)
                for (image in faceImages) {
                    builder.withFaceImage(image)
                }
            }
        } catch (ex: Exception) {
            LOGGER.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG6", ex)
        }
    }

    /**
     * DG11 is applied after DG1, so its setters are the later calls for fields that both groups
     * set.
     */
    fun build(): EDLDocumentContent {
        applyCom()
        applyDg1()
        applySignatureImage()
        applyFaces()
        applyDg11()
        applyDg12()

        return builder.build()
    }


    /**
     * Setters return this for chaining. Passing null skips that group on the next build but leaves
     * values that an earlier build already put into the builder.
     */
    fun setFaceFile(faceFile: CBEFFDataGroup?): DocumentInterpreter {
        this.faceFile = faceFile
        return this
    }

    fun setComFile(comFile: ComFile?): DocumentInterpreter {
        this.comFile = comFile
        return this
    }

    fun setDg11File(dg11File: Dg11File?): DocumentInterpreter {
        this.dg11File = dg11File
        return this
    }

    fun setDg12File(dg12File: Dg12File?): DocumentInterpreter {
        this.dg12File = dg12File
        return this
    }

    fun setDg1File(dg1File: Dg1File?): DocumentInterpreter {
        this.dg1File = dg1File
        return this
    }

    fun setSignatureFile(signatureFile: BytesSource?): DocumentInterpreter {
        this.signatureFile = signatureFile
        return this
    }

    companion object {
        /**
         * All steps log through this one named logger.
         */
        private val LOGGER = Logger.getLogger("nl.galtatia.mrtd")
    }
}
