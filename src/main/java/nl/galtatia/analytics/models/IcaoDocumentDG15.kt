package nl.galtatia.analytics.models

import androidx.annotation.Keep
import qd.c_2

/**
 * Both fields default to null, so an empty instance is valid.
 */
@Keep
data class IcaoDocumentDG15 (
    @c_2("rawData")
    val rawData: String? = null,
    @c_2("typeOfPublicKey")
    val typeOfPublicKey: String? = null,
)
