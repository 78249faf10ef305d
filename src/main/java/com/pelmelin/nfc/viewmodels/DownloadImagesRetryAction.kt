package com.pelmelin.nfc.viewmodels

/**
 * Retry callback for a failed image download; reruns the whole download-and-store step.
 */
private class DownloadImagesRetryAction(
    private val viewModel: NfcViewModel
) : () -> Unit {
    override operator fun invoke() {
        viewModel.downloadImagesAndStoreResult()
    }
}
