package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Analytics data from EDL document data group DG6.
 * Contains a list of facial images.
 */
@Keep
data class EdlDocumentDG6(
    @SerializedName("faceImages") val faceImages: List<AnalyticsImage>
)
