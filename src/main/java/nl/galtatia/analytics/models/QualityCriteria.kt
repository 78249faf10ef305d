/*
 * Groups three quality checks, noGlare, noFinger and sharpImage, each a required QualityCriterion
 * holding one result.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class QualityCriteria(
    @SerializedName("noGlare") val noGlare: QualityCriterion,
    @SerializedName("noFinger") val noFinger: QualityCriterion,
    @SerializedName("sharpImage") val sharpImage: QualityCriterion,
)
