/*
 * Wraps an orchestration state, error and optional iProov response, exposing the response under a
 * typed name.
 */
package nl.galtatia.iddoc.connector.data.orchestration

import androidx.annotation.Keep

@Keep
class IProovResult<T : IProovResponse>(
    state: State,
    response: T?,
    error: ErrorResponse?
) : OrchestrationResult<T>(state, response, error) {
    val iproovResponse: T?
        get() = super.orchestrationResponse
}
