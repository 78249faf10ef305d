/*
 * Bundles two optional call records, one per info lookup, into one serializable object.
 */
package nl.galtatia.mrtd.model.api

import java.io.Serializable

class Metadata : Serializable {

    var getDeviceInfo: APICall? = null

    var getDocumentInfo: APICall? = null
    
    companion object {
        private const val serialVersionUID = 599216L
    }
}
