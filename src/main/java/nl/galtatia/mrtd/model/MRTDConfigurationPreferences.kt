/*
 * Serializable holder of two nullable preference values, each null until assigned, with a fixed
 * serialVersionUID.
 */
package nl.galtatia.mrtd.model

import java.io.Serializable

class MRTDConfigurationPreferences : Serializable {
    var accessControlPreference: AccessControlPreference? = null
    var extendedLengthAPDUPreference: ExtendedLengthAPDUPreference? = null

    companion object {
        private const val serialVersionUID = 894471L
    }
}
