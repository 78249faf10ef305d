/*
 * Collects NFC session details, such as tag type support, tag found and lost timestamps, attempt
 * counts, status codes and performance metrics, as one Gson-serializable object. Fields left null
 * are simply unset.
 */
package nl.galtatia.logging.data

import androidx.annotation.Keep
import analytics.NfcAttemptHolder
import analytics.NfcPerformanceMetricsHolder
import analytics.NfcStatusCodeCountsHolder
import com.google.gson.annotations.SerializedName

@Keep
class NFC {
    /**
     * SerializedName fixes the JSON key, so renaming the field does not change the output.
     */
    @SerializedName("NFCTypeA")
    internal var nfcTypeA: Boolean? = null

    @SerializedName("NFCTypeB")
    internal var nfcTypeB: Boolean? = null

    internal var tagFoundTimestamps: MutableList<Long>? = null

    internal var tagLostTimestamps: MutableList<Long>? = null

    internal var findTime: Long? = null

    internal var readTime: Long? = null

    internal var tagTechnology: List<String>? = null

    /**
     * Starts as an empty list, never null, so attempts can be added without a null check.
     */
    internal var attempts: MutableList<NfcAttemptHolder> = mutableListOf()

    internal var resumeAttempts: Int? = null

    internal var readAttempts: Int? = null
    internal var timeouts: Int? = null

    /**
     * The only public property in this class; every other field is internal.
     */
    var nfcTraceLog: ByteArray? = null

    internal var nfcServiceAbnormalPatternDetected: Boolean? = null

    internal var batterySavingOrLowPowerMode: Boolean? = null

    internal var nfcCommunicationStatusCodeCounts: NfcStatusCodeCountsHolder? = null

    /**
     * Defaults to false rather than null, so it is always present.
     */
    internal var extendedLengthFallbackTriggered: Boolean = false

    /**
     * Starts with an instance, so metrics can be recorded without creating one first.
     */
    internal var nfcPerformanceMetrics: NfcPerformanceMetricsHolder? = NfcPerformanceMetricsHolder()

    internal var batteryLevel: Float? = null

    internal var deviceOrientation: NFCDeviceOrientation? = null

    internal var nfcUxRedesign: Boolean? = null
}
