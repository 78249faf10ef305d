/*
 * Gson-mapped record that carries only a required completion value.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class VizCaptureCustom(
    @field:SerializedName("completion") val completion: Completion,
)
