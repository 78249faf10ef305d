package nl.galtatia.analytics.models

import androidx.annotation.Keep
import qd.c_2

/**
 * Values are typed Any, so readers must check each type.
 */
@Keep
public data class DebugOccurredData(
    @c_2(value = "debug")
    public val debug: Map<String, Any>
)
