/*
 * Wraps a single Result value that Gson reads and writes as one of four upper-case strings.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class QualityCriterion(
    @SerializedName("result") val result: Result,
) {
    /**
     * Each constant's value string matches its JSON name.
     */
    @Keep
    enum class Result(val value: String) {
        @SerializedName("PASSED") PASSED("PASSED"),
        @SerializedName("FAILED") FAILED("FAILED"),
        @SerializedName("DEGRADED") DEGRADED("DEGRADED"),
        @SerializedName("DISABLED") DISABLED("DISABLED")
    }
}
