package nl.galtatia.nfcjmrtd

import nl.galtatia.mrtd.model.AccessControlPreference
import nl.galtatia.mrtd.model.ExtendedLengthAPDUPreference
import nl.galtatia.mrtd.model.MRTDConfiguration

/** Maps a read request onto the SDK model written into the session log. */
internal class ReadRequestMapper {
    fun toConfiguration(request: MRTDReadRequest): MRTDConfiguration = request.configuration

    /**
     * Relies on both enums having constants of the same names; an option without a match makes
     * valueOf throw IllegalArgumentException.
     */
    fun mapAccessControlOption(option: MRTDReadRequestBuilder.AccessControlOption): AccessControlPreference =
        AccessControlPreference.valueOf(option.name)

    fun mapExtendedLengthPreference(preference: MRTDReadRequestBuilder.ExtendedLengthAPDUPreference): ExtendedLengthAPDUPreference =
        ExtendedLengthAPDUPreference.valueOf(preference.name)
}

/** Hex of at most [max] bytes, e.g. an ATR prefix. */
internal fun List<Byte>.bytesToString(max: Int): String = take(max).joinToString("") { "%02X".format(it) }
