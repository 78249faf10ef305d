package com.pelmelin.nfc.viewmodels

/**
 * Callback wrapper that runs handleSuccessfulRead on the view model when invoked.
 */
private class HandleSuccessfulReadRef(
    private val viewModel: NfcViewModel
) : () -> Unit {
    override operator fun invoke() {
        viewModel.handleSuccessfulRead()
    }
}
