/*
 * Converts the outcome of one visual-zone page capture into a VizFinishedEvent for analytics.
 * createVizFinishedEvent is the entry point. It builds a VizCapture through createVizCapture and
 * createVizCaptureResult, which call the small converters to turn capture-library values into
 * analytics model types. When a machine-readable zone image is present and not ignored,
 * createOcrResult parses it with AllDataFactory into an MRZ summary, a custom validator value and
 * per-character confidence scores. The object keeps no state, and each call builds fresh factories
 * and models.
 */
package analytics.viz2

import android.content.Context
import app.nfc.analytics.OCR_ALPHABET
import app.document.capture.MrzImageZone
import app.trace.VizCaptureSession
import java.util.Locale
import nl.galtatia.analytics.AnalyticsManager
import nl.galtatia.analytics.models.Completion
import nl.galtatia.analytics.models.ComputeFramework
import nl.galtatia.analytics.models.Dimensions
import nl.galtatia.analytics.models.FieldInfo
import nl.galtatia.analytics.models.GenderType
import nl.galtatia.analytics.models.MRZ
import nl.galtatia.analytics.models.OcrResult
import nl.galtatia.analytics.models.QualityCriteria
import nl.galtatia.analytics.models.QualityCriterion
import nl.galtatia.analytics.models.VizCapture
import nl.galtatia.analytics.models.VizCaptureCustom
import nl.galtatia.analytics.models.VizCaptureDeviceOrientation
import nl.galtatia.analytics.models.VizCaptureResult
import nl.galtatia.analytics.models.VizFeatures
import nl.galtatia.analytics.models.VizFinishedData
import nl.galtatia.analytics.models.VizFinishedDataViz
import nl.galtatia.analytics.models.VizFinishedEvent
import nl.galtatia.analytics.utils.AnalyticsUtils
import nl.galtatia.analytics.utils.ReadIDOrientationHelper
import nl.galtatia.mrtd.model.CaptureMode
import nl.galtatia.mrtd.model.Features
import nl.galtatia.mrtd.model.QualityCriteria as MrtdQualityCriteria
import nl.galtatia.mrtd.model.QualityCriterion as MrtdQualityCriterion
import nl.galtatia.ocr.engine.mrz.AllDataFactory
import nl.galtatia.ocr.engine.mrz.MachineReadableZone
import nl.galtatia.ocr.engine.mrz.cnis.CNISData
import nl.galtatia.ocr.engine.mrz.edl.EDLData
import nl.galtatia.ocr.engine.mrz.edl.EDLFraData
import nl.galtatia.ocr.engine.mrz.icao.MRVAData
import nl.galtatia.ocr.engine.mrz.icao.MRVBData
import nl.galtatia.ocr.engine.mrz.icao.TD1Data
import nl.galtatia.ocr.engine.mrz.icao.TD2Data
import nl.galtatia.ocr.engine.mrz.icao.TD3Data
import nl.galtatia.ocr.engine.mrz.icao.TDData
import nl.galtatia.ocr.vizcapture.api.CaptureCompletion
import nl.galtatia.ocr.vizcapture.api.CaptureResult
import nl.galtatia.ocr.vizcapture.api.PageCaptureConfiguration
import nl.galtatia.ocr.vizcapture.api.PageType

internal object VizEventMapper {

    /**
     * Maps each quality result one to one. The when has no else branch, so a new source result
     * stops compilation until it is mapped here.
     */
    private fun MrtdQualityCriterion.Result.toQualityResult() = when (this) {
        MrtdQualityCriterion.Result.PASSED -> QualityCriterion.Result.PASSED
        MrtdQualityCriterion.Result.FAILED -> QualityCriterion.Result.FAILED
        MrtdQualityCriterion.Result.DEGRADED -> QualityCriterion.Result.DEGRADED
        MrtdQualityCriterion.Result.DISABLED -> QualityCriterion.Result.DISABLED
    }

    /**
     * Same one-to-one mapping for capture completion. createVizFinishedEvent also copies this
     * value into the custom-page entry.
     */
    private fun CaptureCompletion.toCompletion() = when (this) {
        CaptureCompletion.SUCCESS -> Completion.SUCCESS
        CaptureCompletion.CANCELLED -> Completion.CANCELLED
        CaptureCompletion.FAILURE -> Completion.FAILURE
    }

    /**
     * Builds FieldInfo through AnalyticsUtils with the two fixed false flags. Only a required
     * field whose value is null is marked NOT_SUPPORTED; otherwise the presence argument is null.
     * For example, a CNIS nationality is null and required, so it gets NOT_SUPPORTED, while a null
     * last name is not required and gets no explicit presence.
     */
    private fun createFieldInfo(fieldValue: String?, fieldRequired: Boolean = false, optionalForCheckDigit: Boolean = false): FieldInfo {
        return AnalyticsUtils.getFieldInfo(
            fieldValue,
            fieldRequired,
            optionalForCheckDigit,
            false,
            false,
            if (fieldRequired && fieldValue == null) FieldInfo.Presence.NOT_SUPPORTED else null,
            null,
        )
    }

    /**
     * Parses the zone with AllDataFactory and flattens the parsed data into one MRZ model. Returns
     * null when the factory yields a data class or TDData subtype not handled below. A zone the
     * factory cannot parse at all is still reported, as a CUSTOM document.
     */
    private fun createMrz(mrzImageZone: MrzImageZone): MRZ? {
        val allDataFactory = AllDataFactory()
        // These vals have no initializers, so the compiler demands that every branch below assigns
        // each of them exactly once or returns. A new field must therefore be set in all four
        // branches.
        val gender: String?
        val dateOfBirth: String?
        val dateOfExpiry: String?
        val documentNumber: String?
        val documentType: MRZ.DocumentType
        val documentCode: String?
        val issuingCountry: String?
        val countriesMatching: Boolean?
        val nationality: String?
        val optionalValue: String?
        val optionalValue2: String?
        val lastName: String?
        val firstName: String?
        if (allDataFactory.canCreate(mrzImageZone)) {
            // create is reached only after canCreate succeeded for the same zone.
            when (val mrzdata = allDataFactory.create(mrzImageZone)) {
                is TDData ->
                {
                    dateOfBirth = mrzdata.dateOfBirth
                    dateOfExpiry = mrzdata.dateOfExpiry
                    documentCode = mrzdata.documentCode
                    // The document type comes from the concrete subtype. Any other TDData subtype
                    // ends the whole method with null rather than producing a partial MRZ.
                    documentType = when (mrzdata) {
                        is TD1Data -> MRZ.DocumentType.TD1
                        is TD2Data -> MRZ.DocumentType.TD2
                        is TD3Data -> MRZ.DocumentType.TD3
                        is MRVAData -> MRZ.DocumentType.MRV_A
                        is MRVBData -> MRZ.DocumentType.MRV_B
                        else -> return null // Unsupported TDData type
                    }
                    gender = mrzdata.gender
                    issuingCountry = mrzdata.issuingCountry
                    // Only this document family compares issuing country with nationality; the
                    // CNIS and EDL branches report null here.
                    countriesMatching = mrzdata.issuingCountry == mrzdata.nationality
                    nationality = mrzdata.nationality
                    optionalValue = mrzdata.optionalData
                    // Only TD1 supplies a second optional data field; the other TD formats report
                    // it as absent.
                    if (mrzdata is TD1Data) {
                        optionalValue2 = mrzdata.optionalData2
                    } else {
                        optionalValue2 = null
                    }
                    lastName = mrzdata.lastName
                    firstName = mrzdata.firstName
                    // A document number is never reported for TD formats.
                    documentNumber = null
                }
                is CNISData ->
                {
                    // CNIS data supplies no expiry, nationality, document number or optional data
                    // here, so those stay null and countriesMatching cannot be computed.
                    dateOfBirth = mrzdata.dateOfBirth
                    optionalValue2 = null
                    documentCode = mrzdata.documentCode
                    documentNumber = null
                    dateOfExpiry = null
                    optionalValue = null
                    documentType = MRZ.DocumentType.CNIS
                    countriesMatching = null
                    nationality = null
                    issuingCountry = mrzdata.issuingCountry
                    gender = mrzdata.gender
                    lastName = mrzdata.lastName
                    firstName = mrzdata.firstName
                }
                is EDLData ->
                {
                    documentType = MRZ.DocumentType.EDL
                    optionalValue = null
                    dateOfBirth = null
                    optionalValue2 = null
                    dateOfExpiry = null
                    documentCode = mrzdata.documentCode
                    gender = null
                    lastName = null
                    firstName = null
                    // The issuing country is cut from the first zone line, taking the characters
                    // at indexes 2 to 4. For example, "ABCDEFG" gives "CDE". The line needs at
                    // least 5 characters or substring throws.
                    issuingCountry = mrzImageZone.lines[0].substring(2, 5)
                    countriesMatching = null
                    nationality = null
                    when (mrzdata) {
                        is EDLFraData -> {
                            documentNumber = null
                        }

                        else -> {
                            // EDL data other than EDLFraData takes the single character at index 5
                            // of the first line, which needs at least 6 characters.
                            documentNumber = mrzImageZone.lines[0].substring(5, 6)
                        }
                    }
                }
                else -> return null
            }
        } else {
            // Zones AllDataFactory cannot parse keep only the line count and width, taken from the
            // image zone.
            documentType = MRZ.DocumentType.CUSTOM // Custom doc
            optionalValue = null
            optionalValue2 = null
            lastName = null
            firstName = null
            dateOfBirth = null
            dateOfExpiry = null
            gender = null
            documentNumber = null
            documentCode = null
            issuingCountry = null
            countriesMatching = null
            nationality = null
        }

        // Line count and width come straight from the image zone in every branch. Nationality and
        // both optional values are passed as required, so null ones become NOT_SUPPORTED, while
        // names are passed as optional for the check digit. Only the first two characters of the
        // date of birth are kept: "900115" gives "90", and a non-null shorter string throws.
        return MRZ(
            dateOfExpiry,
            documentCode,
            documentType,
            documentNumber,
            toGenderType(gender),
            issuingCountry,
            countriesMatching,
            mrzImageZone.lineCount,
            mrzImageZone.lineWidth,
            createFieldInfo(nationality, true),
            createFieldInfo(optionalValue, true),
            createFieldInfo(optionalValue2, true),
            createFieldInfo(lastName, optionalForCheckDigit = true),
            createFieldInfo(firstName, optionalForCheckDigit = true),
            dateOfBirth?.substring(0, 2),
        )
    }

    /**
     * One-to-one capture-mode mapping with no else branch, so a new mode must be added here before
     * the code compiles.
     */
    private fun toCaptureMode(captureMode: CaptureMode) = when (captureMode) {
        CaptureMode.AUTOMATIC -> VizCaptureResult.CaptureMode.AUTOMATIC
        CaptureMode.AUTOMATIC_DEGRADED -> VizCaptureResult.CaptureMode.AUTOMATIC_DEGRADED
        CaptureMode.MANUAL -> VizCaptureResult.CaptureMode.MANUAL
    }

    /**
     * Reports the face image, MRZ and QR code results by their name strings, so the emitted
     * analytics value changes if those names change.
     */
    private fun toVizFeatures(features: Features) = VizFeatures(
        faceImage = features.faceImage.result.name,
        mrz = features.mrz.result.name,
        qrCode = features.qrCode.result.name,
    )

    /**
     * Upper-cases with Locale.ROOT so the result does not depend on the device locale. For
     * example, "m" becomes "M" and is SPECIFIED, and "<" is UNSPECIFIED. A null gender is
     * NOT_PRESENT, and any other value such as "Q" is NONSTANDARD.
     */
    private fun toGenderType(gender: String?) = when (gender?.uppercase(Locale.ROOT)) {
        "M", "F" -> GenderType.SPECIFIED
        "X", "<" -> GenderType.UNSPECIFIED
        null -> GenderType.NOT_PRESENT
        else -> GenderType.NONSTANDARD
    }

    /**
     * Carries over the glare, finger and sharpness criteria, wrapping each mapped result in a new
     * QualityCriterion.
     */
    private fun toQualityCriteria(qualityCriteria: MrtdQualityCriteria): QualityCriteria {
        return QualityCriteria(
            noGlare = QualityCriterion(qualityCriteria.noGlare.result.toQualityResult()),
            noFinger = QualityCriterion(qualityCriteria.noFinger.result.toQualityResult()),
            sharpImage = QualityCriterion(qualityCriteria.sharpImage.result.toQualityResult()),
        )
    }

    /**
     * Combines three separate reads of the same zone. The confidence scores come from decodeLines,
     * the parsed MRZ summary may be null, and the custom validator comes from a second
     * AllDataFactory parse.
     */
    private fun createOcrResult(mrzImageZone: MrzImageZone): OcrResult? {
        val (confidenceScores, decodedMrz) = decodeLines(mrzImageZone)
        return OcrResult(
            mrz = createMrz(mrzImageZone),
            customMrzValidator = getCustomValidator(mrzImageZone),
            scores = confidenceScores,
        )
    }

    /**
     * With a null captureResult, every field except the configuration name is null. timeToCapture
     * is stored as documentFirstSeenAfter. The OCR result is built only when ignoreMrz is false
     * and the zone is an MrzImageZone; any other zone type yields null through the safe cast.
     */
    private fun createVizCaptureResult(
        captureResult: CaptureResult?,
        pageCaptureConfiguration: PageCaptureConfiguration,
        ignoreMrz: Boolean,
        timeToCapture: Long?,
    ) = VizCaptureResult(
        captureMode = captureResult?.captureMode?.let { toCaptureMode(it) },
        dimensions = captureResult?.documentImage?.let {
            // Dimensions and fileSize both read the same document image, so both are null together
            // when the image is missing.
            Dimensions(width = it.width, height = it.height)
        },
        documentCapturedAfter = captureResult?.documentCapturedAfter,
        documentFirstSeenAfter = timeToCapture,
        featureResult = captureResult?.features?.let { toVizFeatures(it) },
        fileSize = captureResult?.documentImage?.byteCount,
        numberOfFullResAttempts = captureResult?.numberOfFullResAttempts,
        ocrResult = if (ignoreMrz) {
            null
        } else {
            (captureResult?.machineReadableZone as? MrzImageZone)?.let { createOcrResult(it) }
        },
        pageCaptureConfigurationName = pageCaptureConfiguration.description,
        qualityCriteria = captureResult?.qualityCriteria?.let { toQualityCriteria(it) },
    )

    /**
     * Assembles the per-page capture record. elapsedTimeMillis is stored as cancelledAfter
     * whatever the completion is. The compute framework is VULKAN when vulkanEnabled is true,
     * otherwise RENDERSCRIPT. Both orientations are read from the context at call time.
     */
    private fun createVizCapture(
        captureCompletion: CaptureCompletion,
        elapsedTimeMillis: Long?,
        session: VizCaptureSession?,
        vulkanEnabled: Boolean,
        context: Context,
        sensorOrientation: Int?,
        cameraID: String?,
        captureResult: CaptureResult?,
        timeMrzCaptured: Long?,
        pageCaptureConfiguration: PageCaptureConfiguration,
        ignoreMrz: Boolean,
    ) = VizCapture(
        cancelledAfter = elapsedTimeMillis,
        completion = captureCompletion.toCompletion(),
        computeFramework = if (vulkanEnabled) ComputeFramework.VULKAN else ComputeFramework.RENDERSCRIPT,
        deviceOrientation = VizCaptureDeviceOrientation(
            physical = ReadIDOrientationHelper.getPhysicalDeviceOrientation(context, sensorOrientation),
            screen = ReadIDOrientationHelper.getScreenDeviceOrientation(context),
        ),
        result = createVizCaptureResult(
            captureResult = captureResult,
            pageCaptureConfiguration = pageCaptureConfiguration,
            ignoreMrz = ignoreMrz,
            timeToCapture = timeMrzCaptured,
        ),
    )

    /**
     * Builds one VizCapture and places it in the viz slot that matches the page type, leaving the
     * other slots null. The result is then wrapped together with the caller's session event data.
     */
    fun createVizFinishedEvent(
        sessionEventData: AnalyticsManager.SessionEventData,
        pageCaptureConfiguration: PageCaptureConfiguration,
        captureCompletion: CaptureCompletion,
        elapsedTimeMillis: Long?,
        session: VizCaptureSession?,
        captureResult: CaptureResult?,
        timeMrzCaptured: Long?,
        vulkanEnabled: Boolean,
        context: Context,
        sensorOrientation: Int?,
        cameraID: String?,
        ignoreMrz: Boolean,
    ): VizFinishedEvent {
        val vizCapture = createVizCapture(
            captureCompletion = captureCompletion,
            elapsedTimeMillis = elapsedTimeMillis,
            session = session,
            vulkanEnabled = vulkanEnabled,
            context = context,
            sensorOrientation = sensorOrientation,
            cameraID = cameraID,
            captureResult = captureResult,
            timeMrzCaptured = timeMrzCaptured,
            pageCaptureConfiguration = pageCaptureConfiguration,
            ignoreMrz = ignoreMrz,
        )
        // FRONT and BACK pages carry the full capture in their own slot, so at most one of these
        // two is set.
        val frontData = if (pageCaptureConfiguration.pageType == PageType.FRONT) {
            vizCapture
        } else {
            null
        }
        val backData = if (pageCaptureConfiguration.pageType == PageType.BACK) {
            vizCapture
        } else {
            null
        }
        // The custom slot carries only the completion, not the capture result. It is built for
        // every call but used only for CUSTOM pages. A page type other than FRONT, BACK or CUSTOM
        // would leave all three slots null.
        val customType = VizCaptureCustom(vizCapture.completion)
        val customData = if (pageCaptureConfiguration.pageType == PageType.CUSTOM) {
            customType
        } else {
            null
        }
        val vizData = VizFinishedDataViz(
            back = backData,
            front = frontData,
            custom = customData,
        )
        val vizFinishedData = VizFinishedData(viz = vizData)
        return VizFinishedEvent(
            base = sessionEventData,
            data = vizFinishedData,
        )
    }

    /**
     * Parses the zone with a fresh AllDataFactory and returns its customValidator, or null when
     * the factory cannot parse the zone. createOcrResult passes its MrzImageZone here.
     */
    fun getCustomValidator(machineReadableZone: MachineReadableZone): String? {
        val allDataFactory = AllDataFactory()
        if (allDataFactory.canCreate(machineReadableZone)) {
            return allDataFactory.create(machineReadableZone).customValidator
        }
        return null
    }

    /**
     * Returns the score of each recognized MRZ character and the characters those scores map back to.
     */
    fun decodeLines(vizMRZResult: MrzImageZone): Pair<List<Float>, String> {
        // Lines are joined with no separator, so a character's index in this string is also the
        // index of its score row. For two 44-character lines, index 44 is the first character of
        // the second line.
        val lines = vizMRZResult.lines.joinToString("")
        val scores = vizMRZResult.vizScores

        // For each character, takes the entry in its score row at that character's position in
        // OCR_ALPHABET, giving the score of the character actually recognized. This requires a
        // score row for every character and every character to appear in OCR_ALPHABET.
        val confidenceScores: List<Float> = lines.mapIndexed { l, c -> scores[l][OCR_ALPHABET.indexOf(c)] }
        val decodedMrz = confidenceScores.mapIndexed { l, c -> "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ<"[scores[l].toList().indexOf(c)] }.joinToString("")

        return Pair(confidenceScores, decodedMrz)
    }

}
