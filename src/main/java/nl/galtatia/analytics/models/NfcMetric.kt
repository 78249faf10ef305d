/*
 * Holds counters and size peaks for one NFC exchange, an optional reader status and a list of
 * per-status-code counts, all written by Gson under fixed keys; ReaderStatus values are serialized
 * through their SerializedName strings.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * readerStatus defaults to null, and Gson omits null fields unless configured otherwise;
 * statusCodes has no default, so callers must always pass a list, even an empty one.
 */
@Keep
data class NfcMetric(
    @SerializedName("apduEventCount")
    val apduEventCount: Int,
    @SerializedName("bytesReceived")
    val bytesReceived: Int,
    @SerializedName("bytesSent")
    val bytesSent: Int,
    @SerializedName("duration")
    val duration: Int,
    @SerializedName("maxCommandApduSize")
    val maxCommandApduSize: Int,
    @SerializedName("maxResponseApduSize")
    val maxResponseApduSize: Int,
    @SerializedName("readerStatus")
    val readerStatus: ReaderStatus? = null,
    @SerializedName("statusCodes")
    val statusCodes: List<NfcStatusCodeCountsType>
) {
    /**
     * Each constant's value equals its name and its SerializedName key, so serialized and value-based forms
     * match; keep all three identical when adding states.
     */
    @Keep
    enum class ReaderStatus(val value: String) {
        @SerializedName("INIT")
        INIT("INIT"),

        @SerializedName("SUCCESS")
        SUCCESS("SUCCESS"),

        @SerializedName("SKIPPED")
        SKIPPED("SKIPPED"),

        @SerializedName("NONFATAL_ERROR")
        NONFATAL_ERROR("NONFATAL_ERROR"),

        @SerializedName("FATAL_ERROR")
        FATAL_ERROR("FATAL_ERROR"),

        /**
         * Gson reads and writes each constant by its SerializedName string rather than its
         * ordinal, so reordering constants leaves the JSON unchanged.
         */
        @SerializedName("CANCELLED")
        CANCELLED("CANCELLED")
    }
}
