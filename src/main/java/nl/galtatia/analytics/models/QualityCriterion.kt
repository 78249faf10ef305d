package nl.galtatia.analytics.models

import androidx.annotation.Keep
import serialization.JsonName

/**
 * Wraps a single Result so each criterion can gain fields later without reshaping the JSON.
 */
@Keep
data class QualityCriterion(
    @JsonName("result") val result: Result,
) {
    /**
     * Each constant's JSON name and value equal its own name, so renaming a constant without
     * updating both changes the wire format.
     */
    @Keep
    enum class Result(val value: String) {
        @JsonName("PASSED") PASSED("PASSED"),
        @JsonName("FAILED") FAILED("FAILED"),
        @JsonName("DEGRADED") DEGRADED("DEGRADED"),
        @JsonName("DISABLED") DISABLED("DISABLED")
    }
}
