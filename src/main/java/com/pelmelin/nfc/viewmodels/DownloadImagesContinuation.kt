/*
 * Last step after a chip read: it may download portrait and signature images, stores them with the
 * session as the NFC result, then marks the UI as Success. Images are loaded only for an
 * NFCFlowInterface whose shouldReadImages is true; otherwise both stay null.
 */
package com.pelmelin.nfc.viewmodels

import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.NFCFlowInterface
import com.pelmelin.core.utils.NavigationRequest
import com.pelmelin.core.utils.SessionError
import com.pelmelin.nfc.results.NFCResult
import com.pelmelin.nfc.usecases.ImageLoader
import nl.galtatia.mrtd.model.ReadIDSession

internal suspend fun NFCViewModel.downloadImagesContinuation(flow: Flow, session: ReadIDSession) {
    val images = try {
        if (flow is NFCFlowInterface && flow.shouldReadImages()) {
            downloadImagesUseCase.loadImages(session)
        } else {
            ImageLoader.ImagePair(null, null)
        }
    } catch (exception: Exception) {
        navigate(
            NavigationRequest.ErrorOnSession(
                sessionError = SessionError.DOWNLOAD_IMAGES,
                exception = exception,
                retryCallback = DownloadImagesRetryAction(this),
                nfcAttempts = chooseFallback()
            )
        )
        // A failed download stops here, so no result is stored and Success is not set; the retry
        // callback runs the step again.
        return
    }
    readIDDataRepository.setResult(
        NFCResult(
            session = session,
            portraitImage = images.face,
            signatureImage = images.signature
        )
    )
    updateUiState { it.copy(processState = NFCViewModel.ProcessState.Success) }
}
