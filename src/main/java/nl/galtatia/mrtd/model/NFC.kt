/*
 * Gathers NFC diagnostics, namely timings, tag found and lost timestamps, tag technologies,
 * status-code counts, metrics and attempts. Collection fields are fixed objects filled in place,
 * while scalars stay null, false or zero until set.
 */
package nl.galtatia.mrtd.model

import java.io.Serializable

/**
 * Contains information about the NFC connection and its read attempts.
 */
class NFC : Serializable {
    val nfcPerformanceMetrics: NFCPerformanceMetrics = NFCPerformanceMetrics()
    var findTime: Long? = null
    var isExtendedLengthFallbackTriggered = false
    val nfcCommunicationStatusCodeCounts: NFCCommunicationStatusCodeCounts =
        NFCCommunicationStatusCodeCounts()
    var nfcTypeA: Boolean? = null
    var nfcTypeB: Boolean? = null
    /**
     * This counter is kept apart from the attempts list, and nothing here keeps the two in step.
     */
    var readAttempts = 0
    var readTime: Long? = null
    val tagFoundTimestamps: MutableList<Long> = ArrayList()
    val tagLostTimestamps: MutableList<Long> = ArrayList()
    val tagTechnology: MutableList<String> = ArrayList()
    val attempts: MutableList<NFCAttempt> = ArrayList()

    companion object {
        private const val serialVersionUID = 12733458L
    }
}
