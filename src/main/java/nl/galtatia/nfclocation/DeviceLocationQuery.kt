/*
 * Asks the session, when it implements MetadataRetriever, for the NFC position of a device, and
 * turns the integer it returns into a DeviceNFCLocation. Callers must check canQuery() first,
 * because getNFCLocation() otherwise throws IllegalStateException at once; errors from the
 * retriever go to the error handler unchanged.
 */
package nl.galtatia.nfclocation

import nl.galtatia.iddoc.connector.api.MetadataRetriever
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.util.ErrorHandler
import nl.galtatia.mrtd.util.SuccessHandler

/**
 * Used to query the [ReadIDSession] for NFC info.
 */
internal class DeviceLocationQuery(private val readIDSession: ReadIDSession) {
    fun canQuery(): Boolean = readIDSession is MetadataRetriever
    private fun deliverLocation(successHandler: SuccessHandler<DeviceNFCLocation?>, integer: Int?) {
        // A null integer gives null, and an index with no matching entry, such as 14, also gives
        // null through fromIndex.
        val location = if (integer == null) {
            null
        } else {
            DeviceNFCLocation.fromIndex(integer)
        }
        successHandler.onSuccess(location)
    }

    fun getNFCLocation(manufacturer: String,
                       deviceModel: String,
                       successHandler: SuccessHandler<DeviceNFCLocation?>,
                       errorHandler: ErrorHandler) {
        if (canQuery()) {
            (readIDSession as MetadataRetriever)
                .getDeviceNFCLocation(manufacturer, deviceModel,
                    { integer -> deliverLocation(successHandler, integer) }, errorHandler)
        } else {
            throw IllegalStateException("Only call getNFCLocation() when canQuery() returns true!")
        }
    }

}
