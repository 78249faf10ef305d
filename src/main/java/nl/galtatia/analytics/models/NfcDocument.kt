package nl.galtatia.analytics.models

import androidx.annotation.Keep
import json.JsonName

/**
 * documentType is nullable but has no default, so callers must pass it, even when it is null.
 */
@Keep
data class NfcDocument(
    @JsonName("documentType") val documentType: DocumentType?,
    @JsonName("dgResult") val dgResult: DocumentDataGroupsResult,
    @JsonName("icao") val icao: DocumentIcaoDataGroups? = null,
    @JsonName("edl") val edl: DocumentEdlDataGroups? = null,
) {
    @Keep
    enum class DocumentType(val value: String) {
        @JsonName("ICAO_MRTD") ICAO_MRTD("ICAO_MRTD"),
        @JsonName("EU_EDL") EU_EDL("EU_EDL"),
    }
}
