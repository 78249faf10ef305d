/*
 * Bundles the required App, Lib and Device records, which Gson maps under the keys app, lib and
 * device.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SessionCreatedSdkData(
    @SerializedName("app") val app: App,
    @SerializedName("lib") val lib: Lib,
    @SerializedName("device") val device: Device,
)
