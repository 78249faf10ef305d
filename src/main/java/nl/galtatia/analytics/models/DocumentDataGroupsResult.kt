/*
 * Gson maps each JSON key here onto the property of the same name. A missing key leaves its
 * property null. Groups 8 to 10 have no property, so their keys are skipped.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DocumentDataGroupsResult(
    @SerializedName("dg1")
    val dg1: DgResult? = null,
    @SerializedName("dg2")
    val dg2: DgResult? = null,
    @SerializedName("dg3")
    val dg3: DgResult? = null,
    @SerializedName("dg4")
    val dg4: DgResult? = null,
    @SerializedName("dg5")
    val dg5: DgResult? = null,
    @SerializedName("dg6")
    val dg6: DgResult? = null,
    @SerializedName("dg7")
    val dg7: DgResult? = null,
    @SerializedName("dg11")
    val dg11: DgResult? = null,
    @SerializedName("dg12")
    val dg12: DgResult? = null,
    @SerializedName("dg13")
    val dg13: DgResult? = null,
    @SerializedName("dg14")
    val dg14: DgResult? = null,
    @SerializedName("dg15")
    val dg15: DgResult? = null,
)
