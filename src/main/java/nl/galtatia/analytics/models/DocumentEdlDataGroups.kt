package nl.galtatia.analytics.models

import androidx.annotation.Keep
import json.JsonName

/**
 * Each group and the EF.COM and EF.SOD entries default to null; only dg1, dg5, dg6, dg11 and dg12
 * have fields here.
 */
@Keep
data class DocumentEdlDataGroups(
    @JsonName("dg1")
    val dg1: EdlDocumentDG1? = null,
    @JsonName("dg5")
    val dg5: EdlDocumentDG5? = null,
    @JsonName("dg6")
    val dg6: EdlDocumentDG6? = null,
    @JsonName("dg11")
    val dg11: EdlDocumentDG11? = null,
    @JsonName("dg12")
    val dg12: EdlDocumentDG12? = null,
    @JsonName("efCom")
    val efCom: DocumentEFCom? = null,
    @JsonName("efSod")
    val efSod: DocumentEFSod? = null
)
