package nl.galtatia.iddoc.connector.data.orchestration

import androidx.annotation.Keep

/**
 * The response for validating an iProov verify token.
 *
 * @property signals Detailed information about the iProov response.
 */
@Keep
class ValidateIProovVerifyTokenResponse internal constructor(
    verifyToken: String,
    attemptsLeft: Int,
    val signals: IProovSignalsResponse?,
    val isFrameAvailable: Boolean,
    val isPassed: Boolean,
    val isChecked: Boolean,
    val reason: String?
) : IProovResponse(verifyToken, attemptsLeft)
