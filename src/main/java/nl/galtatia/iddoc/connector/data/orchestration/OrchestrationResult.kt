package nl.galtatia.iddoc.connector.data.orchestration

import androidx.annotation.Keep

/** Generic model class for the result of an orchestration action.
 *
 * @param state The state of the OrchestrationResult. Possible states are INIT, IN_PROGRESS,
 * AWAITING_RESULT,  COMPLETE and ERROR.
 */
@Keep
abstract class OrchestrationResult<out T : OrchestrationResponse> internal constructor(
    val state: State,
    /** The response from orchestration */
    protected val orchestrationResponse: T?,
    /** The error returned by orchestration */
    val orchestrationError: ErrorResponse?
) {
    /**
     * State of the action; ERROR goes with orchestrationError, COMPLETE with a response when one
     * exists.
     */
    @Keep
    enum class State {
        /** Initialized, ready to start. */
        INIT,

        /** An action is in progress. */
        IN_PROGRESS,

        /** Waiting for a result. */
        AWAITING_RESULT,

        /** The action completed. */
        COMPLETE,

        /** The action ended in an error. */
        ERROR
    }
}
