/*
 * Carries the rules for one capture as nullable flags: hard requirements for sharpness, glare,
 * fingers, MRZ, face image and QR code, flags that allow some of them to be relaxed, an MRZ
 * validation level and a manual capture delay.
 */
package nl.galtatia.mrtd.model

import java.io.Serializable

/**
 * VIZ capture request, includes configuration and rules
 */
class VIZCaptureRequest(
    val description: String? = null,
    val requireSharpImage: Boolean? = null,
    val requireNoGlareOnDocument: Boolean? = null,
    val requireNoFingerOnDocument: Boolean? = null,
    val requireMRZ: Boolean? = null,
    val requireFaceImage: Boolean? = null,
    val requireQRCode: Boolean? = null,
    val allowLoweringQualityRequirements: Boolean? = null,
    val allowDisregardingFaceImageRequirement: Boolean? = null,
    val allowDisregardingMRZRequirement: Boolean? = null,
    val allowDisregardingQRCodeRequirement: Boolean? = null,
    val mrzValidation: MRZValidation? = null,
    val allowManualCaptureAfter: Long? = null
) : Serializable {

    /**
     * Level of MRZ checking asked for; a null field means no level was given.
     */
    enum class MRZValidation {
        NO_VALIDATION,
        ACCESS_CONTROL,
        FULL
    }
    companion object {
        private const val serialVersionUID = 5261342L
    }
}
