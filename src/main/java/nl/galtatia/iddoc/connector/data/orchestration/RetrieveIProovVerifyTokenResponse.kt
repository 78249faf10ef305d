/*
 * iProov response that adds optional risk profile and pod fields to the verify token and attempts
 * left.
 */
package nl.galtatia.iddoc.connector.data.orchestration

import androidx.annotation.Keep

@Keep
class RetrieveIProovVerifyTokenResponse internal constructor(
    verifyToken: String,
    attemptsLeft: Int,
    val riskProfile: String?,
    val pod: String?
) : IProovResponse(verifyToken, attemptsLeft) {
}
