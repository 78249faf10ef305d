/*
 * Orchestration result for Onfido verification; onfidoResponse re-exposes the protected base
 * response, which is null when none was given.
 */
package nl.galtatia.iddoc.connector.data.orchestration

import androidx.annotation.Keep

@Keep
class VerifyOnfidoResponse internal constructor(
    state: State,
    response: OnfidoResponse?,
    error: ErrorResponse?
) : OrchestrationResult<OnfidoResponse>(state, response, error) {

    val onfidoResponse: OnfidoResponse?
        get() = super.orchestrationResponse
}
