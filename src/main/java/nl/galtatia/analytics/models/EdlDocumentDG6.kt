package nl.galtatia.analytics.models

import androidx.annotation.Keep
import json.JsonName

/**
 * Analytics data from EDL document data group DG6.
 * Contains a list of facial images.
 */
@Keep
internal data class EdlDocumentDG6(
    @JsonName("faceImages") val faceImages: List<AnalyticsImage>
)
