package nl.galtatia.analytics.models

import androidx.annotation.Keep
import json.JsonName

@Keep
data class VizCaptureRequest(
    @JsonName("allowDisregardingFaceImageRequirement")
    val allowDisregardingFaceImageRequirement: Boolean? = null,
    @JsonName("allowDisregardingMrzRequirement")
    val allowDisregardingMrzRequirement: Boolean? = null,
    @JsonName("allowDisregardingQRCodeRequirement")
    val allowDisregardingQRCodeRequirement: Boolean? = null,
    @JsonName("allowedPageConfigurations")
    val allowedPageConfigurations: List<String>,
    @JsonName("allowLoweringQualityRequirements")
    val allowLoweringQualityRequirements: Boolean? = null,
    @JsonName("allowManualCaptureAfter")
    val allowManualCaptureAfter: Int? = null,
    @JsonName("description")
    val description: String,
    @JsonName("fastCaptureMode")
    val fastCaptureMode: Boolean?,
    @JsonName("mrzValidation")
    val mrzValidation: MrzValidation,
    @JsonName("requireFaceImage")
    val requireFaceImage: Boolean? = null,
    @JsonName("requireMRZ")
    val requireMRZ: Boolean? = null,
    @JsonName("requireNoFingerOnDocument")
    val requireNoFingerOnDocument: Boolean? = null,
    @JsonName("requireNoGlareOnDocument")
    val requireNoGlareOnDocument: Boolean? = null,
    @JsonName("requireQRCode")
    val requireQRCode: Boolean? = null,
    @JsonName("requireSharpImage")
    val requireSharpImage: Boolean? = null
)
