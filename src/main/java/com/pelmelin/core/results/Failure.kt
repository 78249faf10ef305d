package com.pelmelin.core.results

import androidx.annotation.Keep
import nl.galtatia.mrtd.model.ReadIDSession

/**
 * Object that describes the failed attempt
 */
@Keep
class Failure internal constructor(
    /**
     * Get a failure reason describing why the step was not successful.
     *
     * @return A [FailureReason] object containing the failure reason.
     */
    val failureReason: FailureReason,

    /**
     * Gets read ID session in case of server flow.
     *
     * @return ClientServerReadIDSession object.
     */
    val readIDSession: ReadIDSession?,

    /**
     * Gets the [Screen] that the step ended on.
     *
     * @return [Screen] that the step ended on.
     */
    val screen: Screen?,

    /**
     * Gets a flag that indicates whether the user skipped the failed step.
     * This is only possible if the SDK is configured to allow skipping.
     */
    private val didUserSkipValue: Boolean,

    /**
     * Gets the amount of milliseconds the user spent on the screen the step finished on.
     */
    val timeOnScreen: Long,

    /**
     * Returns the number of NFC attempts the user did on the screen the step finished on.
     */
    @get:JvmName("getNFCAttempts")
    val nfcAttempts: Int,
) {
    /**
     * Gets a flag that indicates whether the user skipped the failed step.
     * This is only possible if the SDK is configured to allow skipping.
     */
    fun didUserSkip(): Boolean {
        // Backs the Java-style didUserSkip() accessor; the flag is kept private so callers read it
        // only through that method rather than a generated property getter.
        return didUserSkipValue
    }
}
