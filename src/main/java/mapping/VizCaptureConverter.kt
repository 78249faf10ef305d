/*
 * Copies visual-zone capture data (the capture, its request and result, feature and quality
 * checks, and an MRZ OCR session) into logging and analytics holders. convertCapture is the main
 * path: it fills a caller-supplied VizCaptureHolder through convertCaptureRequest and
 * convertCaptureResult, then hangs the converted OCR session on the result. Enum values become
 * their names and empty strings become null. One shared instance, built around MrzMapper2's shared
 * instance, is reached through getInstance.
 */
package mapping

import analytics.CaptureHolder
import jj.FeatureHolder
import jj.FeaturesHolder
import analytics.ImageCaptureHolder
import jj.QualityCriteriaHolder
import analytics.VizCaptureHolder
import nl.galtatia.mrtd.model.Feature
import nl.galtatia.mrtd.model.Features
import nl.galtatia.mrtd.model.QualityCriteria
import nl.galtatia.mrtd.model.VIZCapture
import nl.galtatia.mrtd.model.VIZCaptureRequest
import nl.galtatia.mrtd.model.VIZCaptureResult
import nl.galtatia.mrtd.model.VIZOCRSession

/**
 * The constructor is private, so the holder object below creates the only instance.
 */
class VizCaptureConverter private constructor(
    private val support: MrzMapper2,
) {

    companion object {
        fun getInstance(): VizCaptureConverter = VizConverterHolder.instance
    }

    private object VizConverterHolder {
        val instance = VizCaptureConverter(MrzMapper2.getInstance())
    }

    private fun convertFeature(feature: Feature?): FeatureHolder? {
        if (feature == null) {
            return null
        }
        val holder = FeatureHolder()
        holder.required = feature.isRequired
        holder.result = feature.result.name
        return holder
    }

    /**
     * Fully qualified names are needed because QualityCriterion exists in both the model and the
     * logging packages.
     */
    private fun convertQualityCriterion(criterion: nl.galtatia.mrtd.model.QualityCriterion?): nl.galtatia.logging.data.QualityCriterion? {
        if (criterion == null) {
            return null
        }
        val holder = nl.galtatia.logging.data.QualityCriterion()
        holder.required = criterion.isRequired
        holder.result = criterion.result.name
        return holder
    }

    /**
     * A missing feature gives a null field, not a holder with default values.
     */
    fun convertFeatures(features: Features?): FeaturesHolder? {
        if (features == null) {
            return null
        }
        val out = FeaturesHolder()
        out.faceImage = convertFeature(features.faceImage)
        out.mrz = convertFeature(features.mrz)
        out.qrCode = convertFeature(features.qrCode)
        return out
    }

    fun convertQualityCriteria(criteria: QualityCriteria?): QualityCriteriaHolder? {
        if (criteria == null) {
            return null
        }
        val holder = QualityCriteriaHolder()
        holder.noFinger = convertQualityCriterion(criteria.noFinger)
        holder.noGlare = convertQualityCriterion(criteria.noGlare)
        holder.sharpImage = convertQualityCriterion(criteria.sharpImage)
        return holder
    }

    /**
     * Unlike the other converters, the destination has no default. If capture is null, the
     * destination is left unchanged and null is returned.
     */
    fun convertCapture(
        capture: VIZCapture?,
        session: VIZOCRSession?,
        destination: VizCaptureHolder
    ): VizCaptureHolder? {
        if (capture == null) {
            return null
        }
        // A null list is stored as an empty list, so this field is never null after conversion.
        destination.allowedPageConfigurations = capture.allowedPageConfigurations ?: emptyList()
        destination.cancelledAfter = capture.cancelledAfter
        destination.completion = capture.completion?.name
        // Only an empty string is turned into null: "" gives null, null stays null, and "timeout"
        // is kept as it is.
        destination.failureCause = if (capture.failureCause != "") capture.failureCause else null
        destination.request = convertCaptureRequest(capture.request)
        // The OCR session is only attached when there is a capture result
        destination.result = convertCaptureResult(capture.result)?.let {
            it.mrzOcr = convertOcrSession(session)
            it
        }
        return destination
    }

    fun convertCaptureRequest(
        request: VIZCaptureRequest?,
        destination: CaptureHolder = CaptureHolder()
    ): CaptureHolder? {
        if (request == null) {
            return null
        }
        destination.allowLoweringQualityRequirements = request.allowLoweringQualityRequirements
        destination.allowDisregardingFaceImageRequirement = request.allowDisregardingFaceImageRequirement
        destination.allowDisregardingMRZRequirement = request.allowDisregardingMRZRequirement
        destination.allowDisregardingQRCodeRequirement = request.allowDisregardingQRCodeRequirement
        destination.allowManualCaptureAfter = request.allowManualCaptureAfter
        // Same rule as failureCause: an empty description is stored as null.
        destination.description = if (request.description != "") request.description else null
        destination.mrzValidation = request.mrzValidation?.name
        destination.requireNoFingerOnDocument = request.requireNoFingerOnDocument
        destination.requireNoGlareOnDocument = request.requireNoGlareOnDocument
        destination.requireFaceImage = request.requireFaceImage
        destination.requireMRZ = request.requireMRZ
        destination.requireQRCode = request.requireQRCode
        destination.requireSharpImage = request.requireSharpImage
        return destination
    }

    fun convertCaptureResult(
        result: VIZCaptureResult?,
        destination: ImageCaptureHolder = ImageCaptureHolder()
    ): ImageCaptureHolder? {
        if (result == null) {
            return null
        }
        destination.setDocumentCapturedAfter(result.documentCapturedAfter)
        destination.setDocumentFirstSeenAfter(result.documentFirstSeenAfter)
        destination.setNumberOfFullResAttempts(result.numberOfFullResAttempts)
        // The dimension is converted by ModelMapper's shared instance, not by this class's
        // MrzMapper2.
        destination.setDimension(ModelMapper.getInstance().mapDimension(result.dimension))
        destination.setFileSize(result.fileSize)
        // An empty configuration name is stored as null.
        destination.pageCaptureConfigurationName = if (result.pageCaptureConfigurationName != "") result.pageCaptureConfigurationName else null
        return destination
    }

    fun convertOcrSession(
        session: VIZOCRSession?,
        destination: nl.galtatia.logging.data.MRZOCR = nl.galtatia.logging.data.MRZOCR()
    ): nl.galtatia.logging.data.MRZOCR? {
        if (session == null) {
            return null
        }
        // parseMrz fills the given destination from the MRZ text and returns a holder. The
        // document type is then set on that holder from the MRZ type's enum name.
        val out = support.parseMrz(session.mrz, destination)
        out.documentType = session.mrzType.name
        return out
    }
}
