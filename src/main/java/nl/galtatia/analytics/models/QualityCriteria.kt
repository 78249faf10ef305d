package nl.galtatia.analytics.models

import androidx.annotation.Keep
import serialization.JsonName

/**
 * Each image check is required; none may be omitted or null.
 */
@Keep
data class QualityCriteria(
    @JsonName("noGlare") val noGlare: QualityCriterion,
    @JsonName("noFinger") val noFinger: QualityCriterion,
    @JsonName("sharpImage") val sharpImage: QualityCriterion,
)
