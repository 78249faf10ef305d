package nl.galtatia.mrtd.model

import java.io.Serializable
import java.util.Objects

/**
 * The wrapper class used to indicate the required and result values for the [QualityCriteria] class
 */
class QualityCriterion(
    /**
     * Whether this criterion is required to be `passed` for the image to pass.
     */
    var isRequired: Boolean,
    /**
     * The result of the given criterion for the frame
     */
    var result: Result,

    ) : Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Two criteria are equal only when both the required flag and the result match.
        if (other == null || javaClass != other.javaClass) return false
        other as QualityCriterion
        return isRequired == other.isRequired && result == other.result
    }

    override fun hashCode(): Int {
        // Uses the same fields as equals, so hashing stays consistent with equality.
        return Objects.hash(isRequired, result)
    }

    override fun toString(): String {
        return "QualityCriterion[required=$isRequired, result=$result]"
    }

    /**
     * The different type of result for the criteria
     */
    enum class Result {
        PASSED,
        FAILED,
        DEGRADED,
        DISABLED
    }

    companion object {
        private const val serialVersionUID = 1L
    }

}
