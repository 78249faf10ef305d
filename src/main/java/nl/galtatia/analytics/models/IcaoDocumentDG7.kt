package nl.galtatia.analytics.models

import androidx.annotation.Keep
import qd.c_2

/**
 * A null list and an empty list are both allowed and are distinct.
 */
@Keep
data class IcaoDocumentDG7 (
    @c_2("signatureImages")
    val signatureImages: List<AnalyticsImage>? = null,
)
