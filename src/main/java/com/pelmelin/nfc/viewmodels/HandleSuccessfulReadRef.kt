/*
 * Callback that calls the view model's handleSuccessfulRead each time it is invoked.
 */
package com.pelmelin.nfc.viewmodels

internal class HandleSuccessfulReadRef(
    private val viewModel: NFCViewModel
) : () -> Unit {
    override operator fun invoke() {
        viewModel.handleSuccessfulRead()
    }
}
