/*
 * Serializable holder for library version strings, a mobile country code and two configuration
 * objects. Every property is publicly mutable, and both configurations start as new default
 * instances.
 */
package nl.galtatia.mrtd.model

import java.io.Serializable

class Lib : Serializable {

    var coreVersion: String? = null


    var ocrVersion: String? = null

    var mobileCountryCode: String? = null

    var nfcVersion: String? = null

    var mrtdConfigurationPreferences: MRTDConfigurationPreferences? = MRTDConfigurationPreferences()

    var mrtdConfiguration: MRTDConfiguration? = MRTDConfiguration()

    companion object {
        private const val serialVersionUID = 1L
    }
}
