/*
 * Pairs a language identifier with its text direction, which Gson writes as the literal string
 * "LTR" or "RTL".
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DeviceLanguage(
    @SerializedName("identifier")     val identifier: String,
    @SerializedName("textDirection")  val textDirection: TextDirection
) {
    @Keep
    enum class TextDirection(val value: String) {
        @SerializedName("LTR") LTR("LTR"),
        @SerializedName("RTL") RTL("RTL");
    }
}
