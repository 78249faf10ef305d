package nl.galtatia.analytics.models

import androidx.annotation.Keep
import json.JsonName

/**
 * Analytics data from EDL document data group DG12
 */
@Keep
internal data class EdlDocumentDG12(
    @JsonName("saiBitString") val saiBitString: String? = null
)
