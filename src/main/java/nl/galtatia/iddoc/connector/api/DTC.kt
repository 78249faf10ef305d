package nl.galtatia.iddoc.connector.api

import androidx.annotation.Keep

/**
 * The DTC contains the raw data.
 */
@Keep
class DTC(val rawData: ByteArray)
