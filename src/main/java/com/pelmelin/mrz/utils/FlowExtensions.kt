/*
 * Decides, from the active flow's type and its screen configurations, whether the VIZ confirmation
 * and result screens and each of their sections should appear, and chooses the MRZ feedback
 * message for a captured page. Most checks begin with `this is VIZFlowInterface`, so a null or
 * non-VIZ flow yields false, and the smart cast then gives access to the configuration.
 * shouldShowVizResultScreen combines the section checks: any image section, the data section or
 * the performance section. getMrzFeedbackMessageId maps generic identity card and licence pages
 * through mapToEuPageType, then picks a one-, two- or three-line message; the one- and three-line
 * messages depend on which document or page types the flow allows.
 */
package com.pelmelin.mrz.utils

import androidx.annotation.StringRes
import com.pelmelin.core.R
import com.pelmelin.core.configuration.DocumentType
import com.pelmelin.core.configuration.FeatureRequirement
import com.pelmelin.core.configuration.PageType
import com.pelmelin.core.configuration.VIZResultDataMode
import com.pelmelin.core.events.ReadIDEvent
import com.pelmelin.core.flows.base.DocumentTypeFlowInterface
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.VIZFlowInterface
import com.pelmelin.core.flows.base.VIZOnlyOnePageFlowInterface
import com.pelmelin.mrz.results.CaptureResult
import com.pelmelin.mrz.results.Feature
import com.pelmelin.mrz.results.VIZResult
import nl.galtatia.ocr.engine.mrz.MRZData

internal fun Flow?.isVIZConfirmationNeeded(vizResult: VIZResult?, lastPageType: PageType?): Boolean {
    // Uses the front result only when lastPageType is a front page; a back page or a null
    // lastPageType selects the back result.
    val pageResult = if (lastPageType?.isFrontPage() == true) vizResult?.frontCaptureResult else vizResult?.backCaptureResult

    // Confirmation needs the flow to enable it and something to show for that page: the unmasked
    // capture itself, a face image or a QR code image.
    return this is VIZFlowInterface && shouldShowVIZConfirmation() &&
        (
            hasCaptureResultForVIZ(pageResult) ||
                hasFaceImageConfirmation(pageResult) ||
                shouldShowQRCodeImageConfirmation(pageResult)
            )
}

internal fun Flow.shouldShowQRCodeImageResult(vizResult: VIZResult): Boolean {
    // A QR code image on either page is enough, but masking personal data hides it whatever the
    // configuration says.
    return this is VIZFlowInterface &&
        vizResultScreenConfiguration.shouldShowQRCodeImage &&
        !shouldMaskPersonalData() &&
        (vizResult.frontCaptureResult?.qrCodeFeature?.image != null || vizResult.backCaptureResult?.qrCodeFeature?.image != null)
}

internal fun Flow.shouldShowQRCodeResult(vizResult: VIZResult): Boolean {
    return vizResult.getQRCodeValue() != null && this is VIZFlowInterface && vizResultScreenConfiguration.shouldShowQRCodeResult
}

internal fun Flow?.shouldShowVIZPerformanceResult(): Boolean {
    return this is VIZFlowInterface && vizResultScreenConfiguration.shouldShowVIZPerformanceResult
}

internal fun Flow.shouldShowMRZImageResult(vizResult: VIZResult): Boolean {
    return vizResult.getMRZFeatureImage() != null && this is VIZFlowInterface &&
        vizResultScreenConfiguration.shouldShowMRZImage &&
        !shouldMaskPersonalData()
}

internal fun Flow?.shouldShowVIZDataResult(vizResult: VIZResult?): Boolean {
    // A null flow or a null result shows no data section.
    if (this !is VIZFlowInterface || vizResult == null) return false

    // Without MRZ data this returns false even when a QR code value would qualify; with MRZ data,
    // any one of a non-NONE data mode, MRZ text lines, an MRZ image or a QR code value is enough.
    return vizResult.mrzData != null &&
        (
                vizResultScreenConfiguration.vizResultDataMode != VIZResultDataMode.NONE
                        || hasMRZTextLines(vizResult.mrzData) ||
                        shouldShowMRZImageResult(vizResult) ||
                        shouldShowQRCodeResult(vizResult))
}

internal fun Flow.shouldShowVIZImageResult(vizResult: VIZResult): Boolean {
    // Needs at least one captured page, and masking personal data hides the images.
    return this is VIZFlowInterface &&
        vizResultScreenConfiguration.shouldShowVIZImage &&
        (vizResult.frontCaptureResult != null || vizResult.backCaptureResult != null) &&
        !shouldMaskPersonalData()
}

// Maps a generic page type to its EU / TD1 variant when the flow allows that variant.
internal fun Flow.mapToEuPageType(captureResult: CaptureResult): PageType? {
    val pageType = captureResult.pageType

    // DocumentTypeFlowInterface is tested first, so a flow implementing both interfaces is judged
    // by its allowed document types. Example: DRIVING_LICENCE_FRONT with EU_DRIVING_LICENCE
    // allowed gives EU_DRIVING_LICENCE_FRONT; without it the result is null.
    if (this is DocumentTypeFlowInterface) {
        return when {
            pageType == PageType.DRIVING_LICENCE_FRONT && allowedDocumentTypes.contains(DocumentType.EU_DRIVING_LICENCE) -> PageType.EU_DRIVING_LICENCE_FRONT
            pageType == PageType.IDENTITY_CARD_BACK && allowedDocumentTypes.contains(DocumentType.IDENTITY_CARD_TD1) -> PageType.IDENTITY_CARD_TD1_BACK
            pageType == PageType.IDENTITY_CARD_FRONT && allowedDocumentTypes.contains(DocumentType.IDENTITY_CARD_TD1) -> PageType.IDENTITY_CARD_TD1_FRONT
            else -> null
        }
    } else if (this is VIZOnlyOnePageFlowInterface) {
        // Page-based flows check for the variant page type itself rather than a document type.
        return when {
            pageType == PageType.DRIVING_LICENCE_FRONT && allowedPageTypes.contains(PageType.EU_DRIVING_LICENCE_FRONT) -> PageType.EU_DRIVING_LICENCE_FRONT
            pageType == PageType.IDENTITY_CARD_BACK && allowedPageTypes.contains(PageType.IDENTITY_CARD_TD1_BACK) -> PageType.IDENTITY_CARD_TD1_BACK
            pageType == PageType.IDENTITY_CARD_FRONT && allowedPageTypes.contains(PageType.IDENTITY_CARD_TD1_FRONT) -> PageType.IDENTITY_CARD_TD1_FRONT
            else -> null
        }
    }

    // Flows of any other kind have no variant.
    return null
}

/**
 * In document-type flows, the MRZ on these pages counts as required when getMrzFeedbackMessageId
 * builds its degraded feature.
 */
private val PageType.isMrzPageType: Boolean
    get() = when (this) {
        PageType.PASSPORT_DATA_PAGE_FRONT,
        PageType.IDENTITY_CARD_TD2_FRONT,
        PageType.CNIS_BACK,
        PageType.IDENTITY_CARD_TD1_BACK,
        PageType.EU_DRIVING_LICENCE_FRONT -> true
        else -> false
    }

/**
 * Gives the plain one-line message when only the EU licence is allowed, the optional wording when
 * both the generic and EU licence are allowed, and null when the EU licence is not allowed.
 */
@get:StringRes
private val Flow.feedbackIdMrzOneLine: Int? get() {
    if (this is DocumentTypeFlowInterface) {
        return when {
            allowedDocumentTypes.contains(DocumentType.EU_DRIVING_LICENCE) && !allowedDocumentTypes.contains(DocumentType.DRIVING_LICENCE) ->
                R.string.readid_viz_confirmation_dynamic_feedback_mrz_one_line
            allowedDocumentTypes.contains(DocumentType.EU_DRIVING_LICENCE) && allowedDocumentTypes.contains(DocumentType.DRIVING_LICENCE) ->
                R.string.readid_viz_confirmation_dynamic_feedback_mrz_one_line_optional
            else -> null
        }
    } else if (this is VIZOnlyOnePageFlowInterface) {
        return when {
            allowedPageTypes.contains(PageType.EU_DRIVING_LICENCE_FRONT) && !allowedPageTypes.contains(PageType.DRIVING_LICENCE_FRONT) ->
                R.string.readid_viz_confirmation_dynamic_feedback_mrz_one_line
            allowedPageTypes.contains(PageType.EU_DRIVING_LICENCE_FRONT) && allowedPageTypes.contains(PageType.DRIVING_LICENCE_FRONT) ->
                R.string.readid_viz_confirmation_dynamic_feedback_mrz_one_line_optional
            else -> null
        }
    }

    return null
}

/**
 * A null page type is not an identity or licence page.
 */
internal val PageType?.isIdentityOrLicencePage: Boolean
    get() = when (this) {
        PageType.IDENTITY_CARD_BACK,
        PageType.IDENTITY_CARD_FRONT,
        PageType.DRIVING_LICENCE_FRONT -> true
        else -> false
    }

// Generic identity card / licence pages are checked against their EU / TD1 variant with a degraded MRZ feature.
@StringRes
internal fun Flow.getMrzFeedbackMessageId(captureResult: CaptureResult, ignorePassedFeature: Boolean): Int? {
    val pageType = captureResult.pageType
    // The block runs only when an MRZ feature exists and the page is generic; it swaps in a
    // feature marked DEGRADED that keeps the image, paired with the variant page type. If no
    // variant is allowed, the whole function returns null. Otherwise the original feature and page
    // type are used unchanged.
    val (feature, mappedPageType) = captureResult.mrzFeature?.takeIf { pageType.isIdentityOrLicencePage }?.let {
        val euPageType = mapToEuPageType(captureResult) ?: return null
        // Requirement comes from the MRZ requirement setting in page-based flows, from the variant
        // page type in document-type flows, and from the captured feature in other flows.
        val isRequired = when (this) {
            is VIZOnlyOnePageFlowInterface -> mrzFeatureRequirement == FeatureRequirement.REQUIRED
            is DocumentTypeFlowInterface -> euPageType.isMrzPageType
            else -> it.isRequired
        }

        Feature(isRequired, Feature.Result.DEGRADED, it.image) to euPageType
    } ?: (captureResult.mrzFeature to pageType)

    // A passed feature gives no message unless ignorePassedFeature is set.
    if (feature.isFeaturePassed && !ignorePassedFeature) return null

    // Example: IDENTITY_CARD_BACK in a document-type flow allowing IDENTITY_CARD_TD1 and
    // IDENTITY_CARD maps to IDENTITY_CARD_TD1_BACK and yields the optional three-line message.
    return when (mappedPageType) {
        PageType.IDENTITY_CARD_BACK,
        PageType.IDENTITY_CARD_TD1_BACK -> feedbackIdMrzThreeLines
        PageType.DRIVING_LICENCE_FRONT,
        PageType.EU_DRIVING_LICENCE_FRONT -> feedbackIdMrzOneLine
        PageType.PASSPORT_DATA_PAGE_FRONT,
        PageType.IDENTITY_CARD_TD2_FRONT,
        PageType.CNIS_FRONT -> R.string.readid_viz_confirmation_dynamic_feedback_mrz_two_lines
        else -> null
    }
}

internal fun Flow?.trackReadIDEvent(event: ReadIDEvent) {
    // A null flow or a null tracker drops the event without error.
    this?.readIDTracker?.trackEvent(event)
}

internal val Flow?.requiresPersonalNumber: Boolean get() {
    // Only document-type flows can require a personal number; every other flow, and null, gives
    // false.
    return if (this is DocumentTypeFlowInterface) {
        shouldRequirePersonalNumber()
    } else {
        false
    }
}

/**
 * Follows the same rules as the one-line message, using the TD1 card against the generic identity
 * card.
 */
private val Flow.feedbackIdMrzThreeLines: Int? get() {
    if (this is DocumentTypeFlowInterface) {
        return when {
            allowedDocumentTypes.contains(DocumentType.IDENTITY_CARD_TD1) && !allowedDocumentTypes.contains(DocumentType.IDENTITY_CARD) ->
                R.string.readid_viz_confirmation_dynamic_feedback_mrz_three_lines
            allowedDocumentTypes.contains(DocumentType.IDENTITY_CARD_TD1) && allowedDocumentTypes.contains(DocumentType.IDENTITY_CARD) ->
                R.string.readid_viz_confirmation_dynamic_feedback_mrz_three_lines_optional
            else -> null
        }
    } else if (this is VIZOnlyOnePageFlowInterface) {
        return when {
            allowedPageTypes.contains(PageType.IDENTITY_CARD_TD1_BACK) && !allowedPageTypes.contains(PageType.IDENTITY_CARD_BACK) ->
                R.string.readid_viz_confirmation_dynamic_feedback_mrz_three_lines
            allowedPageTypes.contains(PageType.IDENTITY_CARD_TD1_BACK) && allowedPageTypes.contains(PageType.IDENTITY_CARD_BACK) ->
                R.string.readid_viz_confirmation_dynamic_feedback_mrz_three_lines_optional
            else -> null
        }
    }

    return null
}

internal fun Flow?.shouldShowVizResultScreen(vizResult: VIZResult?): Boolean {
    // The flow must enable the result screen, and at least one section must have something to
    // show.
    return this is VIZFlowInterface && shouldShowVIZResult() &&
        (shouldShowAnyVIZResult(vizResult) || shouldShowVIZDataResult(vizResult)
            || shouldShowVIZPerformanceResult())
}

internal fun Flow?.shouldShowAnyVIZResult(vizResult: VIZResult?): Boolean {
    // Covers the image sections only: the page images, the face image and the QR code image.
    return this != null && vizResult != null &&
        (shouldShowVIZImageResult(vizResult) || hasFaceImageResult(vizResult) || shouldShowQRCodeImageResult(vizResult))
}

internal fun Flow.hasFaceImageResult(vizResult: VIZResult): Boolean {
    val lastFrontCaptureResult = vizResult.frontCaptureResult
    val lastBackCaptureResult = vizResult.backCaptureResult

    // A face image from either page is enough, and unlike the page images it is not hidden by
    // masking personal data.
    return this is VIZFlowInterface && vizResultScreenConfiguration.shouldShowFaceImage &&
        (lastFrontCaptureResult?.faceImageFeature?.image != null || lastBackCaptureResult?.faceImageFeature?.image != null)
}

internal fun Flow?.hasFaceImageConfirmation(captureResult: CaptureResult?): Boolean {
    // Unlike hasFaceImageResult, this looks only at the given page and uses the confirmation
    // screen configuration.
    return this is VIZFlowInterface &&
        vizConfirmationScreenConfiguration.shouldShowFaceImage() &&
        captureResult?.faceImageFeature?.image != null
}

internal fun Flow.hasMRZTextLines(mrzData: MRZData?): Boolean {
    val mrzLines = mrzData?.lines

    // Null MRZ data or an empty line list gives false.
    return mrzLines?.isNotEmpty() == true &&
        this is VIZFlowInterface &&
        vizResultScreenConfiguration.shouldShowMRZText
}

internal fun Flow?.hasCaptureResultForVIZ(captureResult: CaptureResult?): Boolean {
    // The captured page itself can be confirmed only when personal data is not masked.
    return this is VIZFlowInterface && !shouldMaskPersonalData() && captureResult != null
}

internal fun Flow?.shouldShowQRCodeImageConfirmation(captureResult: CaptureResult?): Boolean {
    return this is VIZFlowInterface &&
        vizConfirmationScreenConfiguration.shouldShowQRCodeImage() &&
        captureResult?.qrCodeFeature?.image != null &&
        !shouldMaskPersonalData()
}
