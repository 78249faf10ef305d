/*
 * Holds the settings for capturing one page of a document as plain fields with defaults, read and
 * written through the interface's getters and setters. The defaults ask for full MRZ validation, a
 * required MRZ, a preferred face image and QR code, all four image-quality checks on, fast capture
 * off, only the passport data page front, and a timeout of -1. Only the allowed-page-types setter
 * validates its input; every other setter stores its value as given.
 */
package com.pelmelin.mrz.flows

import androidx.annotation.Keep
import com.pelmelin.core.configuration.FeatureRequirement
import com.pelmelin.core.configuration.MRZValidation
import com.pelmelin.core.configuration.PageType
import com.pelmelin.core.flows.base.VIZFlow
import com.pelmelin.core.flows.base.VIZOnlyOnePageFlowInterface
import java.util.Collections

/**
 * Use this flow if you want to scan only one side of the document.
 */
@Keep
class VIZOnlyOnePageFlow : VIZFlow(), VIZOnlyOnePageFlowInterface {

    /**
     * This field is public and is also exposed through getMRZValidation and setMRZValidation. Both
     * paths share it, so a change made through either one shows in the other.
     */
    var mrzValidation: MRZValidation = MRZValidation.FULL
    private var faceImageFeatureRequirement: FeatureRequirement = FeatureRequirement.PREFERRED
    /**
     * Like mrzValidation, this field and the one below are public vars that the interface getter
     * and setter also read and write.
     */
    var qrCodeFeatureRequirement: FeatureRequirement = FeatureRequirement.PREFERRED
    var mrzFeatureRequirement = FeatureRequirement.REQUIRED

    /**
     * Each of these four quality flags starts true and changes only through its setter, which
     * accepts either value.
     */
    private var shouldRequireSharpImage = true
    private var shouldRequireNoGlareOnDocument = true
    private var shouldRequireNoFingerOnDocument = true
    private var shouldAllowLoweringQualityRequirements = true

    private var fastCaptureMode = false
    private var allowedPageTypes: List<PageType> = listOf(PageType.PASSPORT_DATA_PAGE_FRONT)
    /**
     * Returned unchanged by allowManualCaptureAfterTimeout; the setter accepts any Long without a
     * range check.
     */
    private var allowManualCaptureAfterTimeout = -1L

    override fun allowManualCaptureAfterTimeout() = allowManualCaptureAfterTimeout

    override fun getAllowedPageTypes(): List<PageType> {
        // The wrapper is a read-only view of the stored list, not a copy, so later changes made to
        // that list elsewhere still show through.
        return Collections.unmodifiableList(allowedPageTypes)
    }

    override fun getFaceImageFeatureRequirement() = faceImageFeatureRequirement

    override fun getFastCaptureMode() = fastCaptureMode

    override fun getMRZFeatureRequirement() = mrzFeatureRequirement

    override fun getMRZValidation():MRZValidation = mrzValidation

    override fun getQRCodeFeatureRequirement(): FeatureRequirement {
        return qrCodeFeatureRequirement
    }

    override fun setAllowManualCaptureAfterTimeout(allowManualCaptureAfterTimeout: Long) {
        this.allowManualCaptureAfterTimeout = allowManualCaptureAfterTimeout
    }

    override fun setAllowedPageTypes(vararg allowedPageTypes: PageType) {
        // Copies the varargs into a new list, so calling with no arguments still reaches the empty
        // check and throws.
        setAllowedPageTypes(allowedPageTypes.toMutableList())
    }

    override fun setAllowedPageTypes(value: List<PageType>) {
        // Rejects an empty list before assigning, so after a failure the previous allowed page
        // types remain. A non-empty list is stored by reference, not copied.
        if(value.isEmpty()) {
            throw IllegalArgumentException("Allowed page types cannot be empty!")
        }
        this.allowedPageTypes = value
    }

    override fun setFaceImageFeatureRequirement(faceImageFeatureRequirement: FeatureRequirement) {
        this.faceImageFeatureRequirement = faceImageFeatureRequirement
    }

    override fun setFastCaptureMode(fastCaptureMode: Boolean) {
        this.fastCaptureMode = fastCaptureMode
    }

    override fun setMRZFeatureRequirement(mrzFeatureRequirement: FeatureRequirement) {
        this.mrzFeatureRequirement = mrzFeatureRequirement
    }

    override fun setMRZValidation(mrzValidation: MRZValidation) {
        this.mrzValidation = mrzValidation
    }

    override fun setQRCodeFeatureRequirement(qrCodeFeatureRequirement: FeatureRequirement) {
        this.qrCodeFeatureRequirement = qrCodeFeatureRequirement
    }

    override fun setShouldAllowLoweringQualityRequirements(shouldAllowLoweringQualityRequirements: Boolean) {
        this.shouldAllowLoweringQualityRequirements = shouldAllowLoweringQualityRequirements
    }

    override fun setShouldRequireNoFingerOnDocument(shouldRequireNoFingerOnDocument: Boolean) {
        this.shouldRequireNoFingerOnDocument = shouldRequireNoFingerOnDocument
    }

    override fun setShouldRequireNoGlareOnDocument(shouldRequireNoGlareOnDocument: Boolean) {
        this.shouldRequireNoGlareOnDocument = shouldRequireNoGlareOnDocument
    }

    override fun setShouldRequireSharpImage(shouldRequireSharpImage: Boolean) {
        this.shouldRequireSharpImage = shouldRequireSharpImage
    }

    override fun shouldAllowLoweringQualityRequirements() = shouldAllowLoweringQualityRequirements

    override fun shouldRequireNoFingerOnDocument() = shouldRequireNoFingerOnDocument

    override fun shouldRequireNoGlareOnDocument() = shouldRequireNoGlareOnDocument

    override fun shouldRequireSharpImage() = shouldRequireSharpImage
}
