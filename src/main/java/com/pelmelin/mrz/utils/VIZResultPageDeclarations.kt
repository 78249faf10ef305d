/*
 * Appends result-page items for a VIZ capture to a mutable list: document, face and QR images,
 * masked or plain label texts, and the MRZ lines under a section header. Image items take
 * UIResources and a CaptureResult directly, text items take them from the flow, and each
 * Correctness becomes a text color through toReadIDColor.
 */
package com.pelmelin.mrz.utils

import android.graphics.Bitmap
import androidx.annotation.StringRes
import com.pelmelin.core.R
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.VIZFlowInterface
import com.pelmelin.core.resultpage.model.ResultPageImage
import com.pelmelin.core.resultpage.model.ResultPageItem
import com.pelmelin.core.resultpage.model.ResultPageMrzLabelText
import com.pelmelin.core.resultpage.model.ResultPageMrzText
import com.pelmelin.core.resultpage.model.ResultPageSectionHeader
import com.pelmelin.core.utils.FormatUtils
import com.pelmelin.mrz.results.CaptureResult
import nl.galtatia.ocr.engine.mrz.MRZData

/**
 * The front or back flag only picks the transition name; nothing is added when the capture has no
 * face image.
 */
internal fun MutableList<ResultPageItem>.addFaceImagePage(uiResources: UIResources, captureResult: CaptureResult, isFront: Boolean) {
    val transitionName = if (isFront) {
        "transition_name_front_face_image"
    } else {
        "transition_name_back_face_image"
    }
    captureResult.faceImageFeature?.image?.let {
        add(
            ResultPageImage(
                uiResources,
                it,
                R.dimen.readid_face_image_width,
                contentDescriptionResId = R.string.readid_face_image_description,
                transitionName = transitionName,
                screenName = "viz_face_image")
        )
    }
}

/**
 * Same pattern as the face image, with the QR code width and description.
 */
internal fun MutableList<ResultPageItem>.addQRCodeImagePage(uiResources: UIResources, captureResult: CaptureResult, isFront: Boolean) {
    val transitionName = if (isFront) {
        "transition_name_front_qr_code_image"
    } else {
        "transition_name_back_qr_code_image"
    }
    captureResult.qrCodeFeature?.image?.let {
        add(
            ResultPageImage(
                uiResources,
                it,
                R.dimen.readid_qr_code_image_width,
                contentDescriptionResId = R.string.readid_qr_code_image_description,
                transitionName = transitionName,
                screenName = "viz_qr_code_image")
        )
    }
}

/**
 * Unlike the face and QR images, this always adds an item, and its content description is the page
 * type's title string.
 */
internal fun MutableList<ResultPageItem>.addVIZImagePage(uiResources: UIResources, captureResult: CaptureResult, isFront: Boolean) {
    val transitionName = if (isFront) {
        "transition_name_front_viz_image"
    } else {
        "transition_name_back_viz_image"
    }
    add(
        ResultPageImage(
            uiResources,
            captureResult.documentImage,
            R.dimen.readid_document_image_width,
            contentDescriptionResId = PageTypeResolver.getPageTypeTitleResId(captureResult.pageType),
            transitionName = transitionName,
            screenName = "viz_image")
    )
}

/**
 * The value is masked according to the flow, and the image is dropped when the flow masks personal
 * data; both then go through addLabelText.
 */
internal fun MutableList<ResultPageItem>.addMaskedLabelText(flow: Flow, @StringRes labelResId: Int, value: String?, image: Bitmap?, correctness: Correctness) {
    addLabelText(
        flow,
        labelResId,
        value?.let { FormatUtils.mask(it, flow) },
        image.takeUnless { flow.shouldMaskPersonalData() },
        correctness
    )
}

internal fun MutableList<ResultPageItem>.addLabelText(flow: Flow, @StringRes labelResId: Int, value: String?, image: Bitmap?, correctness: Correctness) {
    // Null or empty values add nothing, whatever the image.
    value.takeUnless { it.isNullOrEmpty() }?.let {
        // Images show only for VIZ flows whose result screen configuration enables MRZ field
        // images; a null configuration counts as off.
        val shouldShowImage = (flow as? VIZFlowInterface)?.vizResultScreenConfiguration?.shouldShowMRZFieldImages == true

        add(
            ResultPageMrzLabelText(
                flow.uiResources,
                labelResId,
                it,
                image.takeIf { shouldShowImage },
                correctness.toReadIDColor()
            )
        )
    }
}

internal fun MutableList<ResultPageItem>.addMrzLines(flow: Flow, mrzData: MRZData, correctness: Correctness) {
    // No lines means no section header either.
    if (mrzData.lines.isEmpty()) return

    add(
        ResultPageSectionHeader(
            flow.uiResources,
            R.string.readid_mrz_text
        )
    )
    // One color, from the shared correctness, applies to every MRZ line, while each line is masked
    // separately.
    val textColor = correctness.toReadIDColor()
    mrzData.lines.forEach { mrzLine ->
        add(
            ResultPageMrzText(
                flow.uiResources,
                FormatUtils.mask(mrzLine, flow),
                textColor
            )
        )
    }
}

internal fun MutableList<ResultPageItem>.addMrzLinesIfValid(flow: Flow, mrzData: MRZData, correctness: Correctness) {
    if (flow.hasMRZTextLines(mrzData)) {
        addMrzLines(flow, mrzData, correctness)
    }
}

/**
 * Returns whichever argument is declared last in Correctness; calling it with no arguments makes
 * maxBy throw NoSuchElementException.
 */
internal fun maxCorrectness(vararg correctness: Correctness): Correctness = correctness.maxBy { it.ordinal }
