package nl.galtatia.iddoc.connector.data.orchestration

import androidx.annotation.Keep

/**
 * Error body returned by orchestration when a call fails.
 */
@Keep
class ErrorResponse(
    /** Error Code */
    val code: Int,
    /** Error Message */
    val message: String,
    /** List of error details */
    val errors: List<ErrorResponseError>
)
