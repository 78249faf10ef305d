package nl.galtatia.analytics.models

import androidx.annotation.Keep
import qd.c_2

/**
 * reason is required while verdict may be null, so a reason can be recorded before any verdict
 * exists.
 */
@Keep
data class BacStatus (
    @c_2("reason")
    val reason: AccessControlReason,
    @c_2("verdict")
    val verdict: AccessControlVerdict? = null,
)
