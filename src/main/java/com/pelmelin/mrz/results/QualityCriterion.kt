/*
 * Records whether a quality check is required and its result, which may also be DISABLED.
 */
package com.pelmelin.mrz.results

import androidx.annotation.Keep

@Keep
class QualityCriterion(
        val isRequired: Boolean,
        val result: Result
) {
    @Keep
    enum class Result {
        PASSED,
        FAILED,
        DEGRADED,
        DISABLED
    }
}
