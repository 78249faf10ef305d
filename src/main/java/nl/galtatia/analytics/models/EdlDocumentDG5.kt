package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Analytics data from EDL document data group DG5
 */
@Keep
data class EdlDocumentDG5(
    @SerializedName("imageSize") val imageSize: Int,
    @SerializedName("mimeType") val mimeType: String? = null
)
