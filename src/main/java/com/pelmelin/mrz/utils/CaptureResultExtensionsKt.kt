/*
 * Reduces a CaptureResult to one pass flag. Each of the three features and three quality criteria
 * counts as passing when it is absent, PASSED, or not required.
 */
package com.pelmelin.mrz.utils

import androidx.annotation.VisibleForTesting

import com.pelmelin.mrz.results.CaptureResult
import com.pelmelin.mrz.results.Feature
import com.pelmelin.mrz.results.QualityCriterion

internal val CaptureResult.allChecksPassed: Boolean
    get() = mrzFeature.isFeaturePassed && faceImageFeature.isFeaturePassed && qrCodeFeature.isFeaturePassed
            && sharpImageQualityCriterion.isQualityCriterionPassed
            && noGlareOnDocumentQualityCriterion.isQualityCriterionPassed
            && noFingerOnDocumentQualityCriterion.isQualityCriterionPassed

@get:VisibleForTesting
internal val Feature?.isFeaturePassed
    get() = this == null || this.result == Feature.Result.PASSED || !this.isRequired

@get:VisibleForTesting
internal val QualityCriterion?.isQualityCriterionPassed
    get() = this == null || this.result == QualityCriterion.Result.PASSED || !this.isRequired
