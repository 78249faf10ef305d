/*
 * Orchestration result for Veriff verification that also carries an optional submission id;
 * veriffResponse re-exposes the protected base response.
 */
package nl.galtatia.iddoc.connector.data.orchestration

import androidx.annotation.Keep

@Keep
class VerifyVeriffResponse internal constructor(
    state: State,
    val submissionId: String?,
    response: VeriffResponse?,
    error: ErrorResponse?
) : OrchestrationResult<VeriffResponse>(state, response, error) {

    val veriffResponse: VeriffResponse?
        get() = super.orchestrationResponse
}
