/*
 * Wraps a free-form debug map that Gson serialises under the key debug.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
public data class DebugOccurredData(
    @SerializedName(value = "debug")
    public val debug: Map<String, Any>
)
