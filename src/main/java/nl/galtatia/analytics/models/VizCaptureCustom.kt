package nl.galtatia.analytics.models

import androidx.annotation.Keep
import qd.c_2

/**
 * Holds only the required completion, so no other capture details are recorded here.
 */
@Keep
data class VizCaptureCustom(
    @field:c_2("completion") val completion: Completion,
)
