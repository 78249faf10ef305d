package nl.galtatia.analytics.models

import androidx.annotation.Keep
import qd.c_2

/**
 * rawData may be absent, but the list of PACE algorithms must always be given.
 */
@Keep
data class IcaoDocumentDG14 (
    @c_2("rawData")
    val rawData: String? = null,
    @c_2("supportedPaceAlgorithms")
    val supportedPaceAlgorithms: List<String>,
)
