package nl.galtatia.analytics.models

import androidx.annotation.Keep
import qd.c_2

/**
 * Null readerStatus is the default, so a metric can be built before any reader state is known;
 * statusCodes has no default and must always be given.
 */
@Keep
data class NfcMetric(
    @c_2("apduEventCount")
    val apduEventCount: Int,
    @c_2("bytesReceived")
    val bytesReceived: Int,
    @c_2("bytesSent")
    val bytesSent: Int,
    @c_2("duration")
    val duration: Int,
    @c_2("maxCommandApduSize")
    val maxCommandApduSize: Int,
    @c_2("maxResponseApduSize")
    val maxResponseApduSize: Int,
    @c_2("readerStatus")
    val readerStatus: ReaderStatus? = null,
    @c_2("statusCodes")
    val statusCodes: List<NfcStatusCodeCountsType>
) {
    /**
     * Each constant's value equals its name and its c_2 key, so serialized and value-based forms
     * match; keep all three identical when adding states.
     */
    @Keep
    enum class ReaderStatus(val value: String) {
        @c_2("INIT")
        INIT("INIT"),

        @c_2("SUCCESS")
        SUCCESS("SUCCESS"),

        @c_2("SKIPPED")
        SKIPPED("SKIPPED"),

        @c_2("NONFATAL_ERROR")
        NONFATAL_ERROR("NONFATAL_ERROR"),

        @c_2("FATAL_ERROR")
        FATAL_ERROR("FATAL_ERROR"),

        @c_2("CANCELLED")
        CANCELLED("CANCELLED")
    }
}
