/*
 * Pairs an NfcConfig with a library version string under the keys config and libVersion; both are
 * required.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class NfcStartedDataNfc(
    @SerializedName("config")
    val config: NfcConfig,
    @SerializedName("libVersion")
    val libVersion: String
)
