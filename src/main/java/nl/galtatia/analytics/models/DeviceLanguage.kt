package nl.galtatia.analytics.models

import androidx.annotation.Keep
import qd.c_2

/**
 * Language the device reports, paired with its writing direction.
 */
@Keep
data class DeviceLanguage(
    @c_2("identifier")     val identifier: String,
    @c_2("textDirection")  val textDirection: TextDirection
) {
    @Keep
    enum class TextDirection(val value: String) {
        @c_2("LTR") LTR("LTR"),
        @c_2("RTL") RTL("RTL");
    }
}
