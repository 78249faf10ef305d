package com.pelmelin.core.repositories

import android.os.SystemClock
import androidx.annotation.Keep
import com.pelmelin.core.results.Failure
import com.pelmelin.core.results.FailureReason
import com.pelmelin.core.results.Screen

@Keep
class FailureRepository(private val readIDDataRepository: ReadIDDataRepository) {

    /**
     * Zero means startScreen was never called; timeOnScreen is then reported as 0.
     */
    private var startTime: Long = 0L

    fun getFailure(): Failure? = this.readIDDataRepository.failure

    fun startScreen() {
        startTime = SystemClock.elapsedRealtime()
    }

    fun clearFailure() {
        this.readIDDataRepository.setFailure(null)
    }

    /**
     * Create a [Failure] object for the given reason
     *
     * @param failureReason the reason for the failure
     * @param screen the screen where the error occurred
     * @param nfcAttempts the amount of attempts the nfc screen
     * @param didUserSkip gets added to the existing failure's didUserSkip field
     */
    fun updateFailure(
        failureReason: FailureReason,
        screen: Screen,
        nfcAttempts: Int = 0,
        didUserSkip: Boolean = false
    ): Failure {
        // The new failure replaces any stored one, except that USER_CANCELLED keeps the earlier
        // failure.
        val failure = createFailure(
            reason = failureReason,
            screen = screen,
            nfcAttempts = nfcAttempts,
            didUserSkip = didUserSkip,
        )
        readIDDataRepository.setFailure(failure)
        return failure
    }

    private fun createFailure(
        reason: FailureReason,
        screen: Screen,
        nfcAttempts: Int = 0,
        didUserSkip: Boolean = false
    ): Failure {
        val oldFailure = readIDDataRepository.failure
        val session = readIDDataRepository.readIDSession

        // On user cancellation keep the existing failure and only merge in didUserSkip.
        if (reason == FailureReason.USER_CANCELLED && oldFailure != null) {
            // Earlier reason, session, screen, time and NFC attempts are kept; the skip flag
            // becomes true if either failure had it set.
            return Failure(
                oldFailure.failureReason,
                oldFailure.readIDSession,
                oldFailure.screen,
                oldFailure.didUserSkip() or didUserSkip,
                oldFailure.timeOnScreen,
                oldFailure.nfcAttempts
            )
        }

        // Measured with elapsedRealtime, so wall-clock changes do not affect the duration in
        // milliseconds.
        val timeOnScreen = when(startTime) {
            0L -> 0L
            else -> SystemClock.elapsedRealtime() - startTime
        }

        return Failure(
            reason,
            session,
            screen,
            didUserSkip,
            timeOnScreen,
            nfcAttempts
        )
    }
}
