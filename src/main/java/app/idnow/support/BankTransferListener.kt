/*
 * Adapts the wizard's callbacks to a SessionListener: finish, abort and network-error events go
 * straight to the delegate, step and back events are ignored, and errors never reach the delegate
 * but are only recorded through InsightsTracker when the delegate's shouldLogError returns true.
 */
package app.idnow.support

import com.daltelor.xs2awizard.components.XS2AWizardCallbackListener
import com.daltelor.xs2awizard.components.XS2AWizardError
import com.daltelor.xs2awizard.components.XS2AWizardStep

internal class BankTransferListener(val delegate: SessionListener) :
    XS2AWizardCallbackListener {

    /**
     * The transaction id is dropped, because the delegate's onFinish takes no arguments.
     */
    override fun onFinish(transactionId: String?) {
        delegate.onFinish()
    }

    override fun onStep(step: XS2AWizardStep) {
        // leave empty
    }

    override fun onBack() {
        // leave empty
    }

    override fun onError(xs2aWizardError: XS2AWizardError) {
        // When this returns false, the error is dropped with no effect at all.
        if (delegate.shouldLogError()) {
            // Each listed subtype records a fixed text plus its recoverable flag. For example, a
            // recoverable session timeout records "Bank transfer session timeout --
            // isErrorRecoverable = true".
            when (xs2aWizardError) {
                is XS2AWizardError.LoginFailed ->  {
                    InsightsTracker.recordMessage("Bank transfer login failed -- isErrorRecoverable = ${xs2aWizardError.recoverable}")
                }
                is XS2AWizardError.Other -> {
                    InsightsTracker.recordMessage("Bank transfer other error -- isErrorRecoverable = ${xs2aWizardError.recoverable}")
                }
                is XS2AWizardError.SessionTimeout -> {
                    InsightsTracker.recordMessage("Bank transfer session timeout -- isErrorRecoverable = ${xs2aWizardError.recoverable}")
                }
                is XS2AWizardError.TanFailed -> {
                    InsightsTracker.recordMessage("Bank transfer tan failed -- isErrorRecoverable = ${xs2aWizardError.recoverable}")
                }
                is XS2AWizardError.TechError -> {
                    InsightsTracker.recordMessage("Bank transfer tech error -- isErrorRecoverable = ${xs2aWizardError.recoverable}")
                }
                is XS2AWizardError.TestmodeError -> {
                    InsightsTracker.recordMessage("Bank transfer test mode error -- isErrorRecoverable = ${xs2aWizardError.recoverable}")
                }
                is XS2AWizardError.TransNotPossible -> {
                    InsightsTracker.recordMessage("Bank transfer transaction error -- isErrorRecoverable = ${xs2aWizardError.recoverable}")
                }
                is XS2AWizardError.ValidationFailed -> {
                    InsightsTracker.recordMessage("Bank transfer validation error -- isErrorRecoverable = ${xs2aWizardError.recoverable}")
                }
                else -> {
                    // Any subtype not matched above lands here, and its message carries no
                    // recoverable flag.
                    InsightsTracker.recordMessage("Bank transfer unknown error")
                }
            }
        }
    }

    override fun onAbort() {
        delegate.onAbort()
    }

    override fun onNetworkError() {
        delegate.onNetworkError()
    }
}
