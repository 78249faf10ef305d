/*
 * Undoes the most recently captured document page, working entirely through the shared
 * ReadIDDataRepository. revertLastPage reads the flow and the VIZ result, restores the saved
 * session state, and then branches on the last page type. Depending on that type it either resets
 * the captured data or keeps one side of the stored VIZResult and drops the other. The kept side's
 * page type becomes the new last page type, and that choice also sets or resets the internal
 * document type.
 */
package com.pelmelin.mrz.usecases

import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.PageType
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.VIZOnlyOnePageFlowInterface
import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.mrz.results.VIZResult
import com.pelmelin.mrz.utils.getVIZResult

class LastPageHandler(private val readIdData: ReadIDDataRepository) {
    private fun clearData() {
        readIdData.resetData(true, false)
    }

    /**
     * The flow and result are read before restoreSessionState, so the rollback rebuilds from the
     * values held before the restore. A null lastPageType returns early and leaves the repository
     * untouched.
     */
    fun revertLastPage() {
        val flow = readIdData.flow
        val result = readIdData.getVIZResult()
        val type = readIdData.lastPageType ?: return

        readIdData.restoreSessionState()
        readIdData.hasBothVizPages = false

        // The first group resets the data. Back-side pages fall back to the stored front capture.
        // TD1 and identity card fronts fall back to the stored back capture.
        when (type) {
            PageType.PASSPORT_DATA_PAGE_FRONT,
            PageType.EU_DRIVING_LICENCE_FRONT,
            PageType.DRIVING_LICENCE_FRONT,
            PageType.IDENTITY_CARD_TD1_BACK,
            PageType.IDENTITY_CARD_TD2_FRONT,
            PageType.IDENTITY_CARD_BACK,
            PageType.CNIS_FRONT,
            PageType.MACHINE_READABLE_VISA_TYPE_A,
            PageType.MACHINE_READABLE_VISA_TYPE_B -> clearData()

            PageType.PASSPORT_DATA_PAGE_BACK,
            PageType.IDENTITY_CARD_TD2_BACK,
            PageType.CNIS_BACK,
            PageType.DRIVING_LICENCE_BACK -> rollbackFrontPage(flow, result)

            PageType.IDENTITY_CARD_TD1_FRONT,
            PageType.IDENTITY_CARD_FRONT -> rollbackBackPage(flow, result)
        }.let {
            // Safe guard to ensure the above when statement covers all possible values of PageType
        }
    }

    /**
     * Builds a copy of the result with the front capture set to null and the back capture kept,
     * copying every other field. For a VIZOnlyOnePageFlowInterface flow, the last page type
     * becomes null. If the result is null, only the page type changes.
     */
    private fun rollbackBackPage(flow: Flow?, result: VIZResult?) {
        val pageType = if (flow !is VIZOnlyOnePageFlowInterface) {
            result?.backCaptureResult
        } else null
        updateLastPageType(pageType?.pageType)

        result ?: return
        readIdData.setResult(VIZResult(
            result.readIDSession,
            result.mrzData,
            null,
            result.backCaptureResult,
            result.nfcAccessKey,
            result.documentInfo,
            result.nfcChipSupport,
            result.documentNFCLocation,
            result.deviceNFCLocation
        ))
    }

    /**
     * Mirrors rollbackBackPage: the front capture is kept and the back capture is nulled. The last
     * page type becomes the front capture's type, or null for one-page flows.
     */
    private fun rollbackFrontPage(flow: Flow?, result: VIZResult?) {
        val pageType = if (flow !is VIZOnlyOnePageFlowInterface) {
            result?.frontCaptureResult
        } else null
        updateLastPageType(pageType?.pageType)

        result ?: return
        readIdData.setResult(VIZResult(
            result.readIDSession,
            result.mrzData,
            result.frontCaptureResult,
            null,
            result.nfcAccessKey,
            result.documentInfo,
            result.nfcChipSupport,
            result.documentNFCLocation,
            result.deviceNFCLocation
        ))
    }

    private fun updateLastPageType(type: PageType?) {
        readIdData.lastPageType = type
        // A null type, as in one-page flows or a missing capture, resets the internal document
        // types. Any other type maps to one through InternalDocumentType.fromPageType.
        if (type == null) {
            readIdData.resetInternalDocumentTypes()
        } else {
            readIdData.internalDocumentType = InternalDocumentType.fromPageType(type)
        }
    }
}
