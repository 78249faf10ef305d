package nl.galtatia.analytics.models

import androidx.annotation.Keep
import json.JsonName

/**
 * One optional result per data group; dg8 to dg10 have no field, and any group left unset defaults
 * to null, so a partial read stays constructible.
 */
@Keep
data class DocumentDataGroupsResult(
    @JsonName("dg1")
    val dg1: DgResult? = null,
    @JsonName("dg2")
    val dg2: DgResult? = null,
    @JsonName("dg3")
    val dg3: DgResult? = null,
    @JsonName("dg4")
    val dg4: DgResult? = null,
    @JsonName("dg5")
    val dg5: DgResult? = null,
    @JsonName("dg6")
    val dg6: DgResult? = null,
    @JsonName("dg7")
    val dg7: DgResult? = null,
    @JsonName("dg11")
    val dg11: DgResult? = null,
    @JsonName("dg12")
    val dg12: DgResult? = null,
    @JsonName("dg13")
    val dg13: DgResult? = null,
    @JsonName("dg14")
    val dg14: DgResult? = null,
    @JsonName("dg15")
    val dg15: DgResult? = null,
)
