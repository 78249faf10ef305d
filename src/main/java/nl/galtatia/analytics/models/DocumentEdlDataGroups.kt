/*
 * Gson maps the Edl data groups and the common and security files, each to its own model. Every
 * key is optional and stays null when absent.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * efCom and efSod reuse the shared models, so editing those classes also changes how this object
 * parses.
 */
@Keep
data class DocumentEdlDataGroups(
    @SerializedName("dg1")
    val dg1: EdlDocumentDG1? = null,
    @SerializedName("dg5")
    val dg5: EdlDocumentDG5? = null,
    @SerializedName("dg6")
    val dg6: EdlDocumentDG6? = null,
    @SerializedName("dg11")
    val dg11: EdlDocumentDG11? = null,
    @SerializedName("dg12")
    val dg12: EdlDocumentDG12? = null,
    @SerializedName("efCom")
    val efCom: DocumentEFCom? = null,
    @SerializedName("efSod")
    val efSod: DocumentEFSod? = null
)
