package nl.galtatia.analytics.models

import androidx.annotation.Keep
import qd.c_2

/**
 * All three levels are nullable and default to null, so an empty BuildVersion is valid.
 */
@Keep
data class BuildVersion (
    @c_2("compile")
    val compile: Int? = null,
    @c_2("min")
    val min: Int? = null,
    @c_2("target")
    val target: Int? = null,
)
