package nl.galtatia.iddoc.connector.data.orchestration

import androidx.annotation.Keep

/**
 * One detail entry inside an ErrorResponse error list.
 */
@Keep
class ErrorResponseError(
    /** Low level error name */
    val reason: String,
    /** Descriptive error message */
    val message: String
)
