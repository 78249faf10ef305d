/*
 * Describes the device as a Gson payload with a fixed JSON key for each property. Brand,
 * manufacturer, model, osVersion, platform and screenResolution are required, and every other
 * property defaults to null. The nested enums hold the strings used in the configuration and
 * features lists.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Gson leaves out null properties unless serializeNulls is enabled, so optional values that were
 * never set are missing from the JSON rather than written as null.
 */
@Keep
data class Device(
    @SerializedName("brand")              val brand: String,
    @SerializedName("canReadNfc")         val canReadNfc: Boolean? = null,
    @SerializedName("configuration")      val configuration: List<Configuration>? = null,
    @SerializedName("features")           val features: List<Features>? = null,
    @SerializedName("language")           val language: DeviceLanguage? = null,
    @SerializedName("manufacturer")       val manufacturer: String,
    @SerializedName("mobileCountryCode")  val mobileCountryCode: String? = null,
    @SerializedName("model")              val model: String,
    @SerializedName("osVersion")          val osVersion: String,
    @SerializedName("pageSize")           val pageSize: Int? = null,
    @SerializedName("platform")           val platform: String,
    @SerializedName("screenResolution")   val screenResolution: Dimensions,
) {
    /**
     * Each constant's SerializedName key and value equal its name, so renaming a constant must keep the
     * string unchanged.
     */
    @Keep
    enum class Configuration(val value: String) {
        @SerializedName("ROTATION_LOCKED")    ROTATION_LOCKED("ROTATION_LOCKED"),
        @SerializedName("NFC_DISABLED")       NFC_DISABLED("NFC_DISABLED");
    }

    /**
     * Follows the same rule as Configuration: the SerializedName string, the value and the
     * constant name are the same, so Gson reads and writes exactly these strings.
     */
    @Keep
    enum class Features(val value: String) {
        @SerializedName("TABLET")                 TABLET("TABLET"),
        @SerializedName("PHONE")                  PHONE("PHONE"),
        @SerializedName("FOLDABLE")               FOLDABLE("FOLDABLE"),
        @SerializedName("FOLDABLE_HORIZONTAL")    FOLDABLE_HORIZONTAL("FOLDABLE_HORIZONTAL"),
        @SerializedName("FOLDABLE_VERTICAL")      FOLDABLE_VERTICAL("FOLDABLE_VERTICAL"),
        @SerializedName("RENDERSCRIPT")           RENDERSCRIPT("RENDERSCRIPT"),
        @SerializedName("VULKAN")                 VULKAN("VULKAN"),
        @SerializedName("NFC")                    NFC("NFC");
    }
}
