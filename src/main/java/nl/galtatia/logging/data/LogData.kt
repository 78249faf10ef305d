package nl.galtatia.logging.data

import analytics.OrientationPair
import androidx.annotation.Keep

/** Tag technology of the NFC tag, as logged. */
@Keep
enum class ChipType {
    /**
     * One constant per tag technology; UNKNOWN covers a tag that matches none of them.
     */
    ISO_DEP, MIFARE_CLASSIC, MIFARE_ULTRA_LIGHT, NDEF, NDEF_FORMATABLE, NFC_A, NFC_B, NFC_BARCODE, NFC_F, NFC_V, UNKNOWN
}

/** Host app of the session. */
@Keep
class App {
    /**
     * Every field defaults to null, so a value left unset stays null in the log.
     */
    var packageName: String? = null
    var appVersion: String? = null
    var customerName: String? = null
    var vizStartupCount: Int? = null
    var multiplatformFramework: String? = null
    var multiplatformWrapper: String? = null
}

/** One VIZ quality criterion and its result. */
@Keep
class QualityCriterion {
    var required: Boolean? = null
    var result: String? = null
}

/** Trace of a VIZ capture, attached to the capture's log: the encoded frame trace, base64. */
@Keep
class VIZCaptureTrace(var vizTraceLog: String? = null)

/** Screen orientations while the NFC screen was shown. */
@Keep
class NFCDeviceOrientation {
    /**
     * configuration is what the app allows and presented is what was shown; the three pairs are
     * taken at screen enter, tag found and screen exit.
     */
    var configuration: ConfigurationOrientation? = null
    var presented: PresentedOrientation? = null
    var screenEnter: OrientationPair? = null
    var tagFound: OrientationPair? = null
    var screenExit: OrientationPair? = null

    @Keep
    enum class ConfigurationOrientation { PORTRAIT_ONLY, LANDSCAPE_ONLY, ALLOW_ALL }

    @Keep
    enum class PresentedOrientation { PORTRAIT, LANDSCAPE, BOTH }
}

/** MRZ facts of one OCR, QR or manual MRZ entry; no personal values. */
@Keep
class MRZOCR {
    /**
     * The array is held as given, not copied.
     */
    var scores: FloatArray? = null
    var assumptionsUsed: String? = null
    var customMRZValidator: String? = null
    var manualkeyUsed: Boolean? = null
    var ocrUsed: Boolean? = null
    var qrUsed: Boolean? = null
    var mrzLineCount: Int? = null
    var mrzLineLength: Int? = null
    var documentType: String? = null
    var documentCode: String? = null
    var issuingStateOrOrganization: String? = null
    var documentVersion: String? = null
    var dateOfBirthPresent: Boolean? = null
    var yearOfBirth: String? = null
    var genderPresent: Boolean? = null
    /**
     * A comparison result, kept instead of either country.
     */
    var issuingStateOrOrganizationEqualsNationality: Boolean? = null
    var dateOfExpiry: String? = null
    var nationalityPresent: Boolean? = null
    var optionalData1Present: Boolean? = null
    var optionalData2Present: Boolean? = null
    var primaryIdentifierPresent: Boolean? = null
    /**
     * A count beside its presence flag; the class does not keep the two consistent.
     */
    var primaryIdentifierCount: Int? = null
    var secondaryIdentifierPresent: Boolean? = null
    var secondaryIdentifierCount: Int? = null
}
