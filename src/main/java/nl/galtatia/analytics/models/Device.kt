package nl.galtatia.analytics.models

import androidx.annotation.Keep
import qd.c_2
import tg.e_2

/**
 * Kept for serialization; brand, manufacturer, model, osVersion, platform and screenResolution are
 * required, the rest default to null.
 */
@Keep
data class Device(
    @c_2("brand")              val brand: String,
    @property:e_2
    @c_2("canReadNfc")         val canReadNfc: Boolean? = null,
    @c_2("configuration")      val configuration: List<Configuration>? = null,
    @c_2("features")           val features: List<Features>? = null,
    @c_2("language")           val language: DeviceLanguage? = null,
    @c_2("manufacturer")       val manufacturer: String,
    @c_2("mobileCountryCode")  val mobileCountryCode: String? = null,
    @c_2("model")              val model: String,
    @c_2("osVersion")          val osVersion: String,
    @c_2("pageSize")           val pageSize: Int? = null,
    @c_2("platform")           val platform: String,
    @c_2("screenResolution")   val screenResolution: Dimensions,
) {
    /**
     * Each constant's c_2 key and value equal its name, so renaming a constant must keep the
     * string unchanged.
     */
    @Keep
    enum class Configuration(val value: String) {
        @c_2("ROTATION_LOCKED")    ROTATION_LOCKED("ROTATION_LOCKED"),
        @c_2("NFC_DISABLED")       NFC_DISABLED("NFC_DISABLED");
    }

    /**
     * One list can hold several features, such as PHONE together with NFC and VULKAN.
     */
    @Keep
    enum class Features(val value: String) {
        @c_2("TABLET")                 TABLET("TABLET"),
        @c_2("PHONE")                  PHONE("PHONE"),
        @c_2("FOLDABLE")               FOLDABLE("FOLDABLE"),
        @c_2("FOLDABLE_HORIZONTAL")    FOLDABLE_HORIZONTAL("FOLDABLE_HORIZONTAL"),
        @c_2("FOLDABLE_VERTICAL")      FOLDABLE_VERTICAL("FOLDABLE_VERTICAL"),
        @c_2("RENDERSCRIPT")           RENDERSCRIPT("RENDERSCRIPT"),
        @c_2("VULKAN")                 VULKAN("VULKAN"),
        @c_2("NFC")                    NFC("NFC");
    }
}
