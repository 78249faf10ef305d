/*
 * Immutable serializable snapshot of counts, byte totals, duration, largest APDU sizes and a
 * nullable reader status.
 */
package nl.galtatia.mrtd.model

import java.io.Serializable

class NFCPerformanceMetric(
    val apduEventCount: Int,
    val bytesReceived: Int,
    val bytesSent: Int,
    val duration: Int,
    val maxCommandAPDUSize: Int,
    val maxResponseAPDUSize: Int,
    val readerStatus: String?
) : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }
}
