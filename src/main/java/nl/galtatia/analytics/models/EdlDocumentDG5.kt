package nl.galtatia.analytics.models

import androidx.annotation.Keep
import json.JsonName

/**
 * Analytics data from EDL document data group DG5
 */
@Keep
internal data class EdlDocumentDG5(
    @JsonName("imageSize") val imageSize: Int,
    @JsonName("mimeType") val mimeType: String? = null
)
