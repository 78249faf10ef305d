/*
 * Closed set of navigation outcomes, so a when over it can be exhaustive: back or forward to a
 * fragment class, cancel with a failure, or a session error carrying a retry callback.
 */
package com.pelmelin.core.utils

import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import com.pelmelin.core.results.FailureReason

@Keep
sealed class NavigationRequest {

    @Keep
    class BackToFragment(
        val fragmentClass: Class<out Fragment>,
        val nfcAttempts: Int = 0
    ) : NavigationRequest()

    @Keep
    class NextToFragment(
        val fragmentClass: Class<out Fragment>
    ) : NavigationRequest()

    /**
     * clearData defaults to true unless a caller opts out.
     */
    @Keep
    class CancelWithFailure(
        val reason: FailureReason,
        val clearData: Boolean = true,
        val nfcAttempts: Int = 0
    ) : NavigationRequest()

    @Keep
    class ErrorOnSession(
        val sessionError: SessionError,
        val exception: Exception,
        val retryCallback: (() -> Unit),
        val nfcAttempts: Int = 0
    ) : NavigationRequest()
}
