package nl.galtatia.iddoc.connector.data.orchestration

import androidx.annotation.Keep

/**
 * Shared base for iProov responses, carrying the verify token and remaining attempts.
 */
@Keep
abstract class IProovResponse internal constructor(
    /** Token to verify with iProov. */
    val verifyToken: String,
    /** Amount of attempts left */
    val attemptsLeft: Int
) : OrchestrationResponse
