package nl.galtatia.analytics.models

import androidx.annotation.Keep
import qd.c_2

/**
 * Screen size in two integers, width first, then height.
 */
@Keep
data class Dimensions(
    @c_2("width")  val width: Int,
    @c_2("height") val height: Int,
)
