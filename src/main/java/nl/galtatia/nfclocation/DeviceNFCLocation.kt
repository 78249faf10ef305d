package nl.galtatia.nfclocation

import androidx.annotation.Keep

/**
 * Kept so the constant names survive shrinking, since callers outside this module refer to them by
 * name.
 */
@Keep
enum class DeviceNFCLocation(internal val index: Int) {
    /**
     * Indices start at 1 and must stay unique, because fromIndex returns the first match and
     * stored data refers to these numbers.
     */
    BACK_TOP_LEFT(1),
    BACK_TOP_MIDDLE(2),
    BACK_TOP_RIGHT(3),
    BACK_ABOVE_MIDDLE_LEFT(4),
    BACK_ABOVE_MIDDLE(5),
    BACK_ABOVE_MIDDLE_RIGHT(6),
    BACK_MIDDLE_LEFT(7),
    BACK_MIDDLE(8),
    BACK_MIDDLE_RIGHT(9),
    BACK_BOTTOM_LEFT(10),
    BACK_BOTTOM_MIDDLE(11),
    BACK_BOTTOM_RIGHT(12),
    FRONT_TOP_LEFT(13);
    companion object {
        /**
         * Returns the [DeviceNFCLocation] for the corresponding [index].
         * @param index Index of NFC location.
         * @return [DeviceNFCLocation] or null if [index] is unknown.
         */
        internal fun fromIndex(index: Int): DeviceNFCLocation? {
            // A linear scan is fine for thirteen entries. Any number outside 1..13 gives null.
            DeviceNFCLocation.values().forEach { location ->
                if(location.index == index) {
                    return location
                }
            }
            return null
        }
    }
}
