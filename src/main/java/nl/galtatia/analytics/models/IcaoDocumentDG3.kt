package nl.galtatia.analytics.models

import androidx.annotation.Keep
import qd.c_2

/**
 * The JSON key is "size"; the property is named propertySize but serializes under that key.
 */
@Keep
data class IcaoDocumentDG3 (
    @c_2("size")
    val propertySize: Int
)
