// Stand-in for the bank-transfer wizard library's callback types (the XS2A wizard, not served by any
// registry under this package): only the members the app's BankTransferListener implements or reads.
package com.daltelor.xs2awizard.components

/** The wizard's steps, in the order it walks them. */
enum class XS2AWizardStep { BANK, CREDENTIALS, CONFIRM }

/** What went wrong; [recoverable] tells whether the user can go on in the same wizard. */
sealed class XS2AWizardError(val recoverable: Boolean) {
    class LoginFailed(recoverable: Boolean) : XS2AWizardError(recoverable)
    class Other(recoverable: Boolean) : XS2AWizardError(recoverable)
    class SessionTimeout(recoverable: Boolean) : XS2AWizardError(recoverable)
    class TanFailed(recoverable: Boolean) : XS2AWizardError(recoverable)
    class TechError(recoverable: Boolean) : XS2AWizardError(recoverable)
    class TestmodeError(recoverable: Boolean) : XS2AWizardError(recoverable)
    class TransNotPossible(recoverable: Boolean) : XS2AWizardError(recoverable)
    class ValidationFailed(recoverable: Boolean) : XS2AWizardError(recoverable)
}

interface XS2AWizardCallbackListener {
    fun onFinish(transactionId: String?)
    fun onStep(step: XS2AWizardStep)
    fun onBack()
    fun onError(xs2aWizardError: XS2AWizardError)
    fun onAbort()
    fun onNetworkError()
}
