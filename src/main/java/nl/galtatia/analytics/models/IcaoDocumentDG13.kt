package nl.galtatia.analytics.models

import androidx.annotation.Keep
import qd.c_2

@Keep
data class IcaoDocumentDG13 (
    @c_2("size")
    val propertySize: Int
)
