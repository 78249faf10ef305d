/*
 * Builds the image part of the VIZ result page from the flow and VIZ result held in
 * ReadIDDataRepository. buildResultPage adds a section for the front capture and then one for the
 * back, and then sets backgrounds on the combined list.
 */
package com.pelmelin.mrz.usecases

import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.core.resultpage.model.ResultPageItem
import com.pelmelin.core.resultpage.model.ResultPageSectionHeader
import com.pelmelin.core.resultpage.model.setBackgrounds
import com.pelmelin.mrz.results.CaptureResult
import com.pelmelin.mrz.results.VIZResult
import com.pelmelin.mrz.utils.PageTypeResolver
import com.pelmelin.mrz.utils.addFaceImagePage
import com.pelmelin.mrz.utils.addQRCodeImagePage
import com.pelmelin.mrz.utils.addVIZImagePage
import com.pelmelin.mrz.utils.hasFaceImageResult
import com.pelmelin.mrz.utils.shouldShowQRCodeImageResult
import com.pelmelin.mrz.utils.shouldShowVIZImageResult
import com.pelmelin.mrz.utils.requireVIZResult

internal class VizResultPageItemsUseCase(
    private val readIDDataRepository: ReadIDDataRepository
) {

    fun buildResultPage(): List<ResultPageItem> {
        val flow = readIDDataRepository.flow
        val result = readIDDataRepository.requireVIZResult()

        val items = mutableListOf<ResultPageItem>()

        val frontCaptureResult = result.frontCaptureResult
        addCaptureSection(items, flow, result, frontCaptureResult, true)

        val backCaptureResult = result.backCaptureResult
        addCaptureSection(items, flow, result, backCaptureResult, false)

        items.setBackgrounds()
        return items
    }

    private fun addCaptureSection(
        items: MutableList<ResultPageItem>,
        flow: Flow?,
        result: VIZResult,
        captureResult: CaptureResult?,
        isFront: Boolean
    ) {
        // A missing side or flow adds nothing, so a single-sided result produces only one section.
        if (captureResult == null || flow == null) return

        // These flags depend on the flow and the whole VIZ result rather than on captureResult, so
        // front and back get the same decision about which images to show.
        val hasVizImage = flow.shouldShowVIZImageResult(result)
        val hasFaceImage = flow.hasFaceImageResult(result)
        val hasQrCodeImage = flow.shouldShowQRCodeImageResult(result)

        // The header, titled from the capture's page type, is added only when at least one image
        // follows, so a side without images leaves no empty section.
        if (hasVizImage || hasFaceImage || hasQrCodeImage)
            items.add(ResultPageSectionHeader(flow.uiResources, PageTypeResolver.getPageTypeTitleResId(captureResult.pageType)))

        // Image items follow in the fixed order VIZ, face, QR code, and isFront tells each one
        // which side it belongs to.
        if (hasVizImage)
            items.addVIZImagePage(flow.uiResources, captureResult, isFront)

        if (hasFaceImage)
            items.addFaceImagePage(flow.uiResources, captureResult, isFront)

        if (hasQrCodeImage)
            items.addQRCodeImagePage(flow.uiResources, captureResult, isFront)
    }
}
