package nl.galtatia.iddoc.connector.api

import nl.galtatia.mrtd.util.ErrorHandler
import nl.galtatia.mrtd.util.SuccessHandler

/** Document and device metadata looked up on the document server for a session. */
interface MetadataRetriever {
    /** The NFC antenna location code of a phone model; null when the server does not know it. */
    fun getDeviceNFCLocation(manufacturer: String, deviceModel: String, successHandler: SuccessHandler<Int?>, errorHandler: ErrorHandler)

    /**
     * The server's answer comes back as raw bytes; days left is passed as a string.
     */
    fun getEDLDocumentInfo(documentCode: String, issuingCountry: String?, daysLeft: String, successHandler: SuccessHandler<ByteArray>, errorHandler: ErrorHandler)

    /**
     * The issuing country, part1 and part2 may all be null and are passed through as given.
     */
    fun getICAODocumentInfo(documentCode: String, issuingCountry: String?, part1: String?, part2: String?, successHandler: SuccessHandler<ByteArray>, errorHandler: ErrorHandler)
}
