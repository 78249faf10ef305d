/*
 * Describes a capture request as an immutable value that Gson maps to and from JSON, with each
 * property bound to a key spelled the same as its name. Callers must pass the page configuration
 * list, the description, the MRZ validation and fastCaptureMode explicitly, while every other flag
 * defaults to null.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class VizCaptureRequest(
    @SerializedName("allowDisregardingFaceImageRequirement")
    val allowDisregardingFaceImageRequirement: Boolean? = null,
    @SerializedName("allowDisregardingMrzRequirement")
    val allowDisregardingMrzRequirement: Boolean? = null,
    @SerializedName("allowDisregardingQRCodeRequirement")
    val allowDisregardingQRCodeRequirement: Boolean? = null,
    @SerializedName("allowedPageConfigurations")
    val allowedPageConfigurations: List<String>,
    @SerializedName("allowLoweringQualityRequirements")
    val allowLoweringQualityRequirements: Boolean? = null,
    @SerializedName("allowManualCaptureAfter")
    val allowManualCaptureAfter: Int? = null,
    @SerializedName("description")
    val description: String,
    @SerializedName("fastCaptureMode")
    val fastCaptureMode: Boolean?,
    @SerializedName("mrzValidation")
    val mrzValidation: MrzValidation,
    @SerializedName("requireFaceImage")
    val requireFaceImage: Boolean? = null,
    @SerializedName("requireMRZ")
    val requireMRZ: Boolean? = null,
    @SerializedName("requireNoFingerOnDocument")
    val requireNoFingerOnDocument: Boolean? = null,
    @SerializedName("requireNoGlareOnDocument")
    val requireNoGlareOnDocument: Boolean? = null,
    @SerializedName("requireQRCode")
    val requireQRCode: Boolean? = null,
    @SerializedName("requireSharpImage")
    val requireSharpImage: Boolean? = null
)
