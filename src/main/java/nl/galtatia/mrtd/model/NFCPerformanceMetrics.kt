/*
 * Holds four optional metric slots, each null until set. The internal setters let only code in
 * this module assign them, while any caller can read them.
 */
package nl.galtatia.mrtd.model

import java.io.Serializable

class NFCPerformanceMetrics : Serializable {
    var accessControl: NFCPerformanceMetric? = null
        internal set
    var document: NFCPerformanceMetric? = null
        internal set
    var ldsBuffering: NFCPerformanceMetric? = null
        internal set
    var verification: NFCPerformanceMetric? = null
        internal set

    companion object {
        private const val serialVersionUID = 1L
    }
}
