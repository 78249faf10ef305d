/*
 * Describes the document read over NFC: a nullable type, a required data-group result, and
 * optional ICAO or EDL data-group sets that both default to null.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class NfcDocument(
    @SerializedName("documentType") val documentType: DocumentType?,
    @SerializedName("dgResult") val dgResult: DocumentDataGroupsResult,
    @SerializedName("icao") val icao: DocumentIcaoDataGroups? = null,
    @SerializedName("edl") val edl: DocumentEdlDataGroups? = null,
) {
    @Keep
    enum class DocumentType(val value: String) {
        @SerializedName("ICAO_MRTD") ICAO_MRTD("ICAO_MRTD"),
        @SerializedName("EU_EDL") EU_EDL("EU_EDL"),
    }
}
