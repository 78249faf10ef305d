/*
 * Optional string results for face image, MRZ and QR code, each null when its key is absent.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class VizFeatures(
    @SerializedName("faceImage")
    val faceImage: String? = null,

    @SerializedName("mrz")
    val mrz: String? = null,

    @SerializedName("qrCode")
    val qrCode: String? = null,
)
