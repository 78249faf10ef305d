/*
 * Retry callback that calls the view model's downloadImagesAndStoreResult each time it is invoked.
 */
package com.pelmelin.nfc.viewmodels

internal class DownloadImagesRetryAction(
    private val viewModel: NFCViewModel
) : () -> Unit {
    override operator fun invoke() {
        viewModel.downloadImagesAndStoreResult()
    }
}
